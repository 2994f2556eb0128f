package com.lanbetra.mocak.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * id = "id" names the primary key column for this table.
 */
@Table(name = "works", id = "id")
public class ModelWorks extends Model {
    @Column(name = "exposition_id")
    int expositionID;

    /**
     * The column is named "tile", so raw queries must use that name.
     */
    @Column(name = "tile")
    String title;

    @Column(name = "image_path")
    String imagePath;

    @Column(name = "author")
    String author;
}
