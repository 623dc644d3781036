package sd.radio.pro.sd.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.List;

import sd.radio.pro.sd.android.MainApplication;
import sd.radio.pro.sd.android.R;
import sd.radio.pro.sd.android.adapter.RadioRecylerAdapter;
import sd.radio.pro.sd.android.async.GetRadioListAsync;
import sd.radio.pro.sd.android.helper.PreferenceHelper;
import sd.radio.pro.sd.android.model.Radio;
import sd.radio.pro.sd.android.service.RadioService;
import sd.radio.pro.sd.android.utils.BitmapsCache;
import sd.radio.pro.sd.android.utils.NavigationUtils;

/**
 * Main radio screen. Lists all radios, or only the favorites, in a drag-sortable list and drives
 * the bound RadioService: a tap plays a radio, and the bottom bar shows the current one with
 * previous, play/pause and next buttons. Also plays the alarm radio when AlarmReceiver opens it.
 */
public class RadioActivity extends AbstractActivity
        implements RadioService.RadioServiceListener, RadioRecylerAdapter.RadioArrayAdapterListener {

    private final static String TAG = "== RadioActivity - ";

    /**
     * Extras sent by AlarmReceiver. The volume is a percent of the music stream's maximum.
     */
    private static final String EXTRA_START = "start";
    private static final String EXTRA_RADIO_NUMBER = "radioNumber";
    private static final String EXTRA_VOLUME = "volume";

    private RecyclerView mRecyclerView;
    private RadioRecylerAdapter mAdapter;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;

    private ImageView mRadioLogoImageView;
    private TextView mRadioNameTextView;
    private ImageButton mPreviousButton;
    private ImageButton mPlayButton;
    private ImageButton mNextButton;

    private RadioService mRadioService;
    private ServiceConnection mServiceConnection;
    private boolean mBound;

    /**
     * Last radio and playing state reported by the service. The service has no getter for them,
     * so they are remembered here.
     */
    private Radio mCurrentRadio;
    private boolean mPlaying;

    /**
     * Search text, kept so a reloaded list is filtered the same way.
     */
    private String mFilterText = "";

    /**
     * True while an alarm start from the intent waits for the service connection.
     */
    private boolean mAlarmStartPending;

    @Override
    protected int getContentView() {
        return R.layout.activity_radio;
    }

    @Override
    protected int getContentTitle() {
        return R.string.app_menu_radio_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "=== onCreate() => " + this.toString());
        super.onCreate(savedInstanceState);

        // A recreated activity still holds the alarm intent, which must not start the radio again.
        mAlarmStartPending = savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_START, false);

        mRadioLogoImageView = (ImageView) findViewById(R.id.radioLogo);
        mRadioNameTextView = (TextView) findViewById(R.id.radioName);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadRadios();

        mPreviousButton = (ImageButton) findViewById(R.id.radioPrevious);
        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // With no current radio this gives the last one.
                Radio radio = ((MainApplication) getApplication()).getPreviousRadio(mCurrentRadio,
                        PreferenceHelper.getDisplayOnlyFavorites(RadioActivity.this));
                if (radio != null) {
                    playRadio(radio);
                }
            }
        });

        mNextButton = (ImageButton) findViewById(R.id.radioNext);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // With no current radio this gives the first one.
                Radio radio = ((MainApplication) getApplication()).getNextRadio(mCurrentRadio,
                        PreferenceHelper.getDisplayOnlyFavorites(RadioActivity.this));
                if (radio != null) {
                    playRadio(radio);
                }
            }
        });

        mPlayButton = (ImageButton) findViewById(R.id.radioPlay);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                if (!mBound) {
                    return;
                }
                if (mPlaying) {
                    mRadioService.pauseRadio();
                } else {
                    // Without a current radio, the first listed one is played.
                    Radio radio = mCurrentRadio;
                    if (radio == null && !mAdapter.getData().isEmpty()) {
                        radio = mAdapter.getData().get(0);
                    }
                    if (radio != null) {
                        playRadio(radio);
                    }
                }
            }
        });

        // Defines callbacks for service binding, passed to bindService()
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Bound to RadioService, cast the IBinder and get the RadioService instance
                RadioService.RadioServiceBinder binder = (RadioService.RadioServiceBinder) service;
                RadioService radioService = binder.getService();
                // A new service instance (the previous one ends when nothing is bound) has no
                // player, so nothing plays and isPlaying must not be asked yet.
                if (radioService != mRadioService) {
                    mPlaying = false;
                    mPlayButton.setImageResource(R.drawable.btn_play);
                }
                mRadioService = radioService;
                mRadioService.setServiceListener(RadioActivity.this);
                mBound = true;

                startAlarmRadio();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mBound = false;
            }
        };

        Intent intent = new Intent(this, RadioService.class);
        // Bound for as long as the screen exists, so the radio plays on while it is stopped;
        // mRadioService is only usable while bound.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "=== onNewIntent() => " + this.toString());
        super.onNewIntent(intent);

        // The notification and the alarm reach a running screen here, as it is single top.
        setIntent(intent);
        mAlarmStartPending = intent.getBooleanExtra(EXTRA_START, false);
        if (mBound) {
            startAlarmRadio();
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "=== onDestroy() => " + this.toString());
        releaseRecyclerView();

        // The binding made in onCreate is released whether or not the service has connected.
        unbindService(mServiceConnection);
        mBound = false;

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.radio, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mFilterText = query;
                filterRadios();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Collapsing the search view clears the text, which shows the whole list again.
                mFilterText = newText;
                filterRadios();
                return true;
            }
        });

        MenuItem favoritesItem = menu.findItem(R.id.action_favorites);
        favoritesItem.setChecked(PreferenceHelper.getDisplayOnlyFavorites(this));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_favorites) {
            // A checkable item does not toggle itself.
            boolean displayOnlyFavorites = !item.isChecked();
            item.setChecked(displayOnlyFavorites);
            PreferenceHelper.setDisplayOnlyFavorites(this, displayOnlyFavorites);
            loadRadios();
            return true;
        } else if (id == R.id.action_about) {
            NavigationUtils.openActivity(this, AboutActivity.class);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRadioClick(Radio radio) {
        playRadio(radio);
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "=== onError() => " + this.toString(), e);
        Toast.makeText(this, getString(R.string.app_radio_error_message), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUpdateCurrentRadio(Radio radio) {
        mCurrentRadio = radio;
        mRadioNameTextView.setText(radio.getName());
        BitmapsCache.displayImageInView(radio.getLogo(), mRadioLogoImageView);
        mAdapter.setSelection(radio);
    }

    @Override
    public void onUpdateRadioState(Radio radio, boolean playWhenReady, int playbackState) {
        mCurrentRadio = radio;
        // Called by the service from its player, so isPlaying is safe here.
        mPlaying = mRadioService.isPlaying();
        mPlayButton.setImageResource(mPlaying ? R.drawable.btn_pause : R.drawable.btn_play);
    }

    /**
     * Does nothing until the service is connected. Setting the radio the service already has is
     * ignored by the service, and on a new service instance it builds the player first.
     */
    private void playRadio(Radio radio) {
        if (mBound) {
            mRadioService.setRadio(radio);
            mRadioService.playRadio();
        }
    }

    /**
     * Runs once per alarm intent, after the service is connected: sets the music volume to the
     * alarm's percent of the maximum, then plays the alarm radio if it is still known.
     */
    private void startAlarmRadio() {
        if (!mAlarmStartPending) {
            return;
        }
        mAlarmStartPending = false;

        Intent intent = getIntent();

        int volumePercent = intent.getIntExtra(EXTRA_VOLUME, -1);
        if (volumePercent >= 0) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // For example 50 % of a maximum of 15 gives index 7.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumePercent * maxVolume / 100, 0);
        }

        Radio radio = ((MainApplication) getApplication()).getRadioByNumber(intent.getIntExtra(EXTRA_RADIO_NUMBER, 0));
        if (radio != null) {
            playRadio(radio);
        }
    }

    /**
     * Builds a new adapter and drag manager over all radios, or only the favorites, as stored in
     * the preferences. The scroll position, search text and selection are kept.
     */
    private void loadRadios() {
        MainApplication application = (MainApplication) getApplication();
        List<Radio> radios = PreferenceHelper.getDisplayOnlyFavorites(this) ? application.getFavorites() : application.getAllRadios();

        // Setting another adapter scrolls back to the top, so the layout state is restored after.
        Parcelable layoutState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        releaseRecyclerView();

        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // A whole row starts a drag, so it needs a long press or the list could not scroll.
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragStarted(int position) {
                // Do nothing
            }

            @Override
            public void onItemDragPositionChanged(int fromPosition, int toPosition) {
                // Do nothing
            }

            @Override
            public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
                // result is false when the drag was cancelled.
                if (result && fromPosition != toPosition) {
                    saveRadioPositions();
                }
            }

            @Override
            public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {
                // Do nothing
            }
        });

        mAdapter = new RadioRecylerAdapter(this, radios, this);
        // The wrapped adapter must be set before the manager is attached.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mAdapter);
        mRecyclerView.setAdapter(mWrappedAdapter);
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
        mRecyclerView.getLayoutManager().onRestoreInstanceState(layoutState);

        if (mFilterText.length() != 0) {
            filterRadios();
        } else if (mCurrentRadio != null) {
            mAdapter.setSelection(mCurrentRadio);
        }
    }

    private void releaseRecyclerView() {
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }
        if (mWrappedAdapter != null) {
            mRecyclerView.setAdapter(null);
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
    }

    /**
     * The filter works in the background. Once it has replaced the shown list, the selection is
     * set again, because the adapter keeps it as an index into the list.
     */
    private void filterRadios() {
        final RadioRecylerAdapter adapter = mAdapter;
        adapter.getFilter().filter(mFilterText, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                if (mCurrentRadio != null) {
                    adapter.setSelection(mCurrentRadio);
                }
            }
        });
    }

    /**
     * The shown radios, all of them or only some when the favorites or a search are shown, keep
     * the places they had in the full list but take them in their new order. Every radio's
     * position then becomes its index in the full list, which is saved and reloaded.
     */
    private void saveRadioPositions() {
        final MainApplication application = (MainApplication) getApplication();
        List<Radio> allRadios = application.getAllRadios();
        List<Radio> shownRadios = mAdapter.getData();

        // Radios are equal by number. For example, with A B C D in full and D B shown after the
        // drag, the full list becomes A D C B.
        int shownIndex = 0;
        for (int i = 0; i < allRadios.size() && shownIndex < shownRadios.size(); i++) {
            if (shownRadios.contains(allRadios.get(i))) {
                allRadios.set(i, shownRadios.get(shownIndex++));
            }
        }
        for (int i = 0; i < allRadios.size(); i++) {
            allRadios.get(i).setPosition(i);
        }

        // A single list is saved first, and its positions are kept if the list is downloaded again.
        new GetRadioListAsync(this, new GetRadioListAsync.AsyncListener<List<Radio>>() {
            @Override
            public void onPreExecute() {
                // Do nothing
            }

            @Override
            public void onPostExecute(List<Radio> result) {
                // Null or empty means the task failed or ran offline; the radios in memory are kept.
                if (result != null && !result.isEmpty()) {
                    application.setAllRadios(result);
                    // The result holds new radio objects. The list is reloaded from them so that
                    // favorites changed on screen reach the application's radios, unless this
                    // screen is gone or a new drag is under way.
                    if (mRecyclerViewDragDropManager != null && !mRecyclerViewDragDropManager.isDragging()) {
                        loadRadios();
                    }
                }
            }
        }).execute(allRadios);
    }
}
