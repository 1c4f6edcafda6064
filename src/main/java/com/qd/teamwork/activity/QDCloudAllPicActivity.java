/*
 * Shows a titled grid of image urls taken from the imgList extra; tapping a cell opens
 * QDPreviewImgActivity with the whole list and the tapped position.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLoader;
import unnamed.MultiItemClickListener;

public class QDCloudAllPicActivity extends QDBaseActivity {

    public GridView gridView;
    public List<String> imageList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_all_pic);
        initTitleView();
        tvTitleBack.setText(getIntent().getStringExtra("title"));

        gridView = findViewById(R.id.grid_view);
        // Null when the extra is missing, in which case the adapter reports no items.
        imageList = getIntent().getStringArrayListExtra("imgList");
        gridView.setAdapter(new ImageAdapter());
        gridView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                // open the full-size preview
                Intent intent = new Intent(context, QDPreviewImgActivity.class);
                // getStringArrayListExtra returns an ArrayList, so the cast holds; the full list
                // and the index go on so the preview can page through every image.
                intent.putStringArrayListExtra("imgList", (ArrayList<String>) imageList);
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Fills the grid from imageList; getItem and getItemId return placeholders because the click
     * handler works from the position alone.
     */
    public class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (imageList == null) {
                return 0;
            }
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A cell is inflated only when no recycled view is given; its ImageView is kept in the
            // tag so reused cells skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_search_photo, null);
                imageView = convertView.findViewById(R.id.iv_icon);
                convertView.setTag(imageView);
            } else {
                imageView = (ImageView) convertView.getTag();
            }
            ImageLoader.getInstance().load(context, imageList.get(position), imageView);
            return convertView;
        }
    }
}
