/*
 * Holds one category's id, name, type and image URL, all of them defaulting to empty strings.
 * Equality and hashing use only the id, name and image URL, so two categories that differ just in
 * type are equal and hash alike, and hash-based collections treat them as duplicates.
 */
package com.belvozo.sahibpunjabiradio.Model;

public class Model_Category {

    /**
     * Initialised to "" so the getters return non-null values unless a setter stores null.
     */
    String cat_id = "", cat_name = "", cat_type = "", cat_image_url = "";

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_Type() {
        return cat_type;
    }

    public void setCat_type(String type) {
        this.cat_type = type;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getCat_image_url() {
        return cat_image_url;
    }

    public void setCat_image_url(String cat_image_url) {
        this.cat_image_url = cat_image_url;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Model_Category)) return false;

        Model_Category that = (Model_Category) o;

        // Each field comparison treats two nulls as equal and a null against a non-null value as
        // unequal.
        if (getCat_id() != null ? !getCat_id().equals(that.getCat_id()) : that.getCat_id() != null)
            return false;
        if (getCat_name() != null ? !getCat_name().equals(that.getCat_name()) : that.getCat_name() != null)
            return false;
        return getCat_image_url() != null ? getCat_image_url().equals(that.getCat_image_url()) : that.getCat_image_url() == null;

    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals using the usual multiplier of 31, with a null
        // field contributing 0, so equal objects give equal hashes.
        int result = getCat_id() != null ? getCat_id().hashCode() : 0;
        result = 31 * result + (getCat_name() != null ? getCat_name().hashCode() : 0);
        result = 31 * result + (getCat_image_url() != null ? getCat_image_url().hashCode() : 0);
        return result;
    }

}
