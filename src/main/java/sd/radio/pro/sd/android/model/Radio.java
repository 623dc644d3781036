package sd.radio.pro.sd.android.model;

/**
 * One radio station, with the same fields as the radio table. Two radios are the same radio when
 * their numbers match, because the code keys radios by number and the adapter's stable ids are the
 * numbers.
 */
public class Radio {

    private int number;
    private String name;
    private String logo;
    private String streamUrl;
    /**
     * State 2 marks an unavailable radio.
     */
    private int state;
    private boolean favorite;
    /**
     * Place in the user's ordering; lists are sorted by it, not by number.
     */
    private int position;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Only the number is compared, so a radio reloaded from the database equals the one on screen
     * even if its name, flags or position changed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Radio radio = (Radio) o;
        return number == radio.number;
    }

    @Override
    public int hashCode() {
        return number;
    }
}
