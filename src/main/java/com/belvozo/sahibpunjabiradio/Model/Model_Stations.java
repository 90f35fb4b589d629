/*
 * Holds one radio station's data: identifiers, name, image, stream and online URLs, recording
 * fields, category details, a favourite marker, a status and a boolean flag set through
 * SetStation. Every string defaults to "" and the numeric fields to 0. Equality and hashing use
 * radio_id alone, so two instances with the same id are equal however much their other fields
 * differ. This lets lists and sets find or remove a station by its id.
 */
package com.belvozo.sahibpunjabiradio.Model;

public class Model_Stations {
    /**
     * Some accessor names differ from their fields: getRadio_rec_time reads rec_time, getRadio_Url
     * reads online_url, and getCatType reads Cat_type, which is separate from type.
     */
    String radio_id = "", cat_id = "", radio_name = "", radio_image = "", streaming_url = "", radio_rec = "", rec_time = "", online_url = "", Cat_type = "", type = "", cat_name = "", Rec_File_Path = "";
    long current_time = 0;
    String radio_fav = "";
    private int status;
/**
 * Public, so it can be read or written directly as well as through SetStation and GetMyStation.
 */
public boolean isMyStation;
    public String getRadio_id() {
        return radio_id;
    }

    public void setRadio_id(String station_id) {
        this.radio_id = station_id;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getRadio_name() {
        return radio_name;
    }

    public void setRadio_name(String radio_name) {
        this.radio_name = radio_name;
    }

    public String getRadio_image() {
        return radio_image;
    }

    public void setRadio_image(String radio_image) {
        this.radio_image = radio_image;
    }

    public String getStreaming_url() {
        return streaming_url;
    }

    public void setStreaming_url(String streaming_url) {
        this.streaming_url = streaming_url;
    }

    public String getRadio_rec() {
        return radio_rec;
    }

    public void setRadio_rec(String radio_rec) {
        this.radio_rec = radio_rec;
    }

    public String getRadio_rec_time() {
        return rec_time;
    }

    public void setRadio_rec_time(String rec_time) {
        this.rec_time = rec_time;
    }

    public String getRadio_Url() {
        return online_url;
    }

    public void setRadio_Url(String online_url) {
        this.online_url = online_url;
    }

    public String getRadio_Fav() {
        return radio_fav;
    }

    public void setRadio_Fav(String radio_fav) {
        this.radio_fav = radio_fav;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCatType() {
        return Cat_type;
    }

    public void setCatType(String type) {
        this.Cat_type = type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getCurrent_time() {
        return this.current_time;
    }

    public void setCurrent_time(long current_time) {
        this.current_time = current_time;
    }

    public String getRec_File_Path() {
        return Rec_File_Path;
    }

    public void setRec_File_Path(String rec_File_Path) {
        Rec_File_Path = rec_File_Path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Model_Stations)) return false;

        Model_Stations stations = (Model_Stations) o;

        // radio_id must be non-null here and in hashCode, or a NullPointerException is thrown; the
        // "" default meets this unless a setter stores null.
        return getRadio_id().equals(stations.getRadio_id());

    }

    @Override
    public int hashCode() {
        // Matches equals, so stations with the same id give the same hash.
        return getRadio_id().hashCode();
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }
    
    /**
     * Stores the flag that GetMyStation returns.
     */
    public void SetStation(boolean my_station) {
    	this.isMyStation = my_station;
    }
    public boolean GetMyStation(){
    	return this.isMyStation;
    }

}
