package sd.radio.pro.sd.android.model;

import java.util.Date;

/**
 * One recorded file, with the fields of the record table and the Radio it was recorded from.
 */
public class Record {

    /**
     * Row id in the record table; 0 until the record is saved or loaded.
     */
    private long id;
    private String name;
    private Date startTime;
    private Date endTime;
    private String filePath;
    private Radio radio;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Radio getRadio() {
        return radio;
    }

    public void setRadio(Radio radio) {
        this.radio = radio;
    }
}
