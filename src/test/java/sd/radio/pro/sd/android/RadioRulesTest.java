/*
 * Checks two rules of the radio list under Robolectric. The first is how MainApplication steps to
 * the next or previous radio, over all radios or over favorites only. The second is how
 * RadioHelper merges an incoming list into the stored one by radio number. Each test sets the
 * application's list or the database itself, from radios built with a name taken from their number
 * and an empty logo.
 */
package sd.radio.pro.sd.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sd.radio.pro.sd.android.helper.RadioHelper;
import sd.radio.pro.sd.android.model.Radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RadioRulesTest {

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    private static Radio radio(int number, int position, boolean favorite) {
        Radio radio = new Radio();
        radio.setNumber(number);
        radio.setName("R" + number);
        radio.setLogo("");
        radio.setPosition(position);
        radio.setFavorite(favorite);
        return radio;
    }

    @Test
    public void nextAndPreviousWrapAroundAllRadiosOrOnlyFavorites() {
        // The order comes from position, not from list order or number. The list is passed
        // reversed, yet by position 0..3 the order is a, b, c, d, with b and d as the favorites.
        Radio a = radio(7, 0, false), b = radio(3, 1, true), c = radio(5, 2, false), d = radio(1, 3, true);
        app.setAllRadios(new ArrayList<>(Arrays.asList(d, c, b, a)));

        assertEquals(b, app.getNextRadio(a, false));
        assertEquals(a, app.getNextRadio(d, false));
        assertEquals(d, app.getPreviousRadio(a, false));
        // A null current radio gives the first radio going forward and the last going back; from d
        // forward and from a backward the list wraps.
        assertEquals(a, app.getNextRadio(null, false));
        assertEquals(d, app.getPreviousRadio(null, false));

        // With favorites only, non-favorites are skipped and stepping wraps: b at position 1 goes
        // to d at 3, and d wraps back to b.
        assertEquals(d, app.getNextRadio(b, true));
        assertEquals(b, app.getNextRadio(d, true));
        assertEquals(d, app.getPreviousRadio(b, true));
        // From c, which is not a favorite, the result is b, the first favorite, not d, the next
        // favorite by position.
        assertEquals(b, app.getNextRadio(c, true));

        // With no favorite at all, both directions give null even though a radio is present.
        app.setAllRadios(new ArrayList<>(Arrays.asList(radio(2, 0, false))));
        assertNull(app.getNextRadio(null, true));
        assertNull(app.getPreviousRadio(null, true));
    }

    @Test
    public void refreshUpdatesByNumberKeepsFavoritesAndInsertsNewRadios() {
        RadioHelper helper = RadioHelper.instance;
        Radio stored = radio(1, 0, false);
        helper.addOrUpdateRadiosToDb(app, Arrays.asList(stored));
        // The stored row is made a favorite, which the later refresh must keep.
        helper.addToFavorite(app, stored);

        // Same number 1 with a new name and position: matching is by number, so this updates the
        // stored row instead of adding one.
        Radio renamed = radio(1, 4, false);
        renamed.setName("New name");
        helper.addOrUpdateRadiosToDb(app, Arrays.asList(renamed, radio(2, 1, false)));

        // Loaded in position order, radio 2 (position 1) comes before radio 1 (position 4).
        List<Radio> radios = helper.loadAllRadiosFromDb(app);
        assertEquals(2, radios.size());
        assertEquals(2, radios.get(0).getNumber());
        assertEquals("New name", radios.get(1).getName());
        assertEquals(4, radios.get(1).getPosition());
        assertTrue(radios.get(1).isFavorite());
        // The refresh also copies the stored favorite flag onto the object that was passed in.
        assertTrue(renamed.isFavorite());

        // The count 1 means only radio 2, already stored, was updated; radio 99 has no stored row.
        assertEquals(1, helper.updateRadiosInDb(app, Arrays.asList(radio(2, 9, true), radio(99, 0, false))));
        assertEquals(1, helper.loadAllFavorites(app).get(0).getNumber());
        // Radio 2 now sits at position 9, after radio 1 at 4. Had 99 been inserted at position 0,
        // it would come first and shift this index.
        assertEquals(9, helper.loadAllRadiosFromDb(app).get(1).getPosition());
    }
}
