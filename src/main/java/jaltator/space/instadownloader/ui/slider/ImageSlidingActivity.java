/*
 * Shows the saved files in a swipeable pager, loading each page's image from its file path with
 * Glide. The list is read once in onCreate and captured by the anonymous PagerAdapter, so rows
 * saved or deleted later appear only when the screen is made again. The pager then jumps to the
 * position passed in the intent.
 */
package jaltator.space.instadownloader.ui.slider;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import jaltator.space.instadownloader.R;
import jaltator.space.instadownloader.data.source.local.LocalDataSource;
import jaltator.space.instadownloader.model.LocalPost;
import jaltator.space.instadownloader.util.Constants;

/**
 * Pages through the saved posts, newest first, opened at the Constants.EXTRA_POSITION extra.
 */
public class ImageSlidingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_sliding);
        final ArrayList<LocalPost> posts = LocalDataSource.getInstance(this).getAllPost();
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return posts.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is keyed by the ImageView that instantiateItem returns, so a view
                // matches only its own object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new ImageView per page; destroyItem takes it out of the container when the
                // pager drops that page.
                ImageView imageView = new ImageView(ImageSlidingActivity.this);
                Glide.with(ImageSlidingActivity.this).load(posts.get(position).getFile_path()).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter so there are pages to land on; getIntExtra gives 0, the first
        // page, when the extra is absent.
        pager.setCurrentItem(getIntent().getIntExtra(Constants.EXTRA_POSITION, 0));
    }
}
