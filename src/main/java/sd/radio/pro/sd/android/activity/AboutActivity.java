/*
 * Shows the About screen inside the shared drawer and banner layout. The contact and rating texts
 * get click handlers that give haptic feedback, then start an email to the developer or open the
 * app's store page. The options menu adds a share action that offers the app-sharing intent.
 */
package sd.radio.pro.sd.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import sd.radio.pro.sd.android.R;
import sd.radio.pro.sd.android.utils.Utils;

public class AboutActivity extends AbstractActivity {

    @Override
    protected int getContentView() {
        // AbstractActivity inflates this layout into its content frame during its own onCreate.
        return R.layout.activity_about;
    }

    @Override
    protected int getContentTitle() {
        return R.string.app_menu_about_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: it inflates the layout, so the views looked up below only exist
        // afterwards.
        super.onCreate(savedInstanceState);

        TextView appContactTextView = (TextView) findViewById(R.id.appContact);
        // The click handler is only attached when the layout contains this view.
        if (appContactTextView != null)
            appContactTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    Utils.openSendMailtoDeveloper(AboutActivity.this);
                }
            });

        TextView appRatingTextView = (TextView) findViewById(R.id.appRating);
        if (appRatingTextView != null)
            appRatingTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    Utils.openAppInStore(AboutActivity.this);
                }
            });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share provider is taken from the menu item's action provider, so the about menu must
        // declare that item with a ShareActionProvider or the call below fails.
        getMenuInflater().inflate(R.menu.about, menu);

        // Find share menu item.
        MenuItem item = menu.findItem(R.id.action_share);

        // Initialize action share provider.
        ShareActionProvider shareActionProvider =
                (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        // Create and setup share intent.
        Intent shareIntent = Utils.getShareApplicationIntent(this);

        // Bind share intent with action provider.
        shareActionProvider.setShareIntent(shareIntent);

        // Returning true makes the menu visible.
        return true;
    }
}
