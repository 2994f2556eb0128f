/*
 * Maps one row of the "works" table: save() stores the four @Column fields, and a select fills a
 * new instance from them by column name. The id field has no @Column, so it is neither saved nor
 * loaded and holds only what setId gave it; the table's own key, also named "id", is kept by the
 * base class.
 */
package com.lanbetra.mocak.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "works", id = "id")
public class WorksModel extends Model {
    /**
     * The row id, kept here because the model base class gives no int id.
     */
    int id;

    @Column(name = "exposition_id")
    int expositionID;

    /**
     * The column is named "tile", so a where clause that filters on the title must use that name.
     */
    @Column(name = "tile")
    String title;

    @Column(name = "image_path")
    String imagePath;

    @Column(name = "author")
    String author;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getExpositionID() {
        return expositionID;
    }

    public void setExpositionID(int expositionID) {
        this.expositionID = expositionID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
