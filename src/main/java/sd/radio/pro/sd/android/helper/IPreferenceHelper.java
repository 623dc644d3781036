/*
 * Marker type with no methods. PreferenceHelper implements it, but every one of its methods is
 * static.
 */
package sd.radio.pro.sd.android.helper;

public interface IPreferenceHelper {
}
