/*
 * Lists the works saved in the local WorksDatabase, with one tappable row per work, all built in
 * onCreate. A row shows the title in upper case, the author when one is present, and an image
 * fetched by URL with type=local. Tapping a row opens ExpositionWorks for that work's exposition
 * and gallery. When nothing is saved, the "empty" view is shown and no rows are added.
 */
package com.lanbetra.mocak.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetra.mocak.Database.WorksDatabase;
import com.lanbetra.mocak.ExpositionActivity.ExpositionWorks;
import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.Model.WorksModel;
import com.lanbetra.mocak.R;
import com.lanbetra.mocak.Views.LoadEndListener;
import com.lanbetra.mocak.Views.UrlImageView;

import java.util.ArrayList;
import java.util.Iterator;

public class FavActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.works_list);

        // There is no network fetch here, so the loader and the list progress bar are hidden at
        // once.
        findViewById(R.id.dataLoader).setVisibility(View.INVISIBLE);
        findViewById(R.id.progressBarList).setVisibility(View.GONE);

        WorksDatabase db = new WorksDatabase(getApplicationContext());

        // Final so the row click listeners can look up the tapped work by index.
        final ArrayList<WorksModel> favWorks = db.getSaveWorks();

        if(favWorks.size() ==  0) {
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
        }

        TextView title = (TextView) findViewById(R.id.menu_header_name);

        title.setText(Helpers.applyLetterSpacing(getString(R.string.favorites), 30f), TextView.BufferType.SPANNABLE);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_4.otf");
        title.setTypeface(font);

        Helpers.sendScreenInformation("FavouritesWorks", this);

        Iterator<WorksModel> iterator = favWorks.iterator();

        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout container = (LinearLayout) findViewById(R.id.container);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(metrics);
        // The screen width in pixels is sent as the requested image width "w".
        int screenWidth = metrics.widthPixels;

        Typeface leitura2 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_2.otf");
        Typeface leitura3 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_3.otf");
        Typeface leitura1 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");

        int count = 0;
        while (iterator.hasNext()) {

            final WorksModel work = iterator.next();
            View layout = inflater.inflate(R.layout.works_list_item, null);

            TextView title_work = (TextView)layout.findViewById(R.id.works_title);
            TextView author_work = (TextView)layout.findViewById(R.id.author_value);
            // A blank author removes the author view from the row so no empty line is left.
            String author = work.getAuthor().trim();
            if (author == null || author.trim().equals("")) {
                ViewManager parent = (ViewManager) author_work.getParent();
                parent.removeView(author_work);
            }else{
                author_work.setTypeface(leitura2);
                author_work.setText(Helpers.applyLetterSpacing(author.toUpperCase(), 10f), TextView.BufferType.SPANNABLE);
            }
            UrlImageView image = (UrlImageView) layout.findViewById(R.id.image_view);
            // Removes this row's spinner once its image has loaded; the image's parent holds the
            // progress bar.
            image.setListener(new LoadEndListener() {
                @Override public void imageLoaded(ImageView imageView) {
                    View parentView = (View) imageView.getParent();
                    ViewManager parent = (ViewManager) imageView.getParent();
                    parent.removeView(parentView.findViewById(R.id.progressBar));
                }
            });
            // For an image path " x.jpg " on a 1080-pixel-wide screen, the query is
            // "?file=x.jpg&id=0&w=1080&type=local".
            image.setUrl(getString(R.string.api_host) + getString(R.string.image_url)+ "?file="+work.getImagePath().trim()+"&id=" + 0 + "&w=" + screenWidth + "&type=local" );
            title_work.setText(work.getTitle().toUpperCase());

            title_work.setTypeface(leitura1);
            // The view id doubles as the row's index in favWorks, and the click handler
            // relies on it. count must advance exactly once per added row so ids 0..n-1 match list
            // order.
            layout.setId(count);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    int position = v.getId();
                    // The position comes from the view id set above, so the first row (id 0) maps
                    // to favWorks.get(0).
                    final WorksModel work = favWorks.get(position);
                    Intent intent = new Intent(FavActivity.this, ExpositionWorks.class);
                    // Passes the work's exposition id as "id" and its own id as "gallery".
                    intent.putExtra("id", work.getExpositionID());
                    intent.putExtra("gallery", work.getId());
                    startActivity(intent);
                }
            });
            count++;

            container.addView(layout);
        }
        // Hidden again after all rows have been added.
        findViewById(R.id.dataLoader).setVisibility(View.INVISIBLE);
    }
}
