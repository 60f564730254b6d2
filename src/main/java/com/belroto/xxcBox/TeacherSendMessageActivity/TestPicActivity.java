/*
 * Reads every picture the MediaStore lists, newest first, and groups them into ImageBucket albums
 * in loadBuckets. onCreate labels the spinner as "name (count)" and shows the first album through
 * PicAdapter. Picking an album swaps the shown list; tapping a cell toggles ImageItem.isSelected
 * and the chosen list together, capped by what Bimp.drr can still take. The title bar's right text
 * appends chosen to Bimp.drr and closes the screen.
 */
package com.belroto.xxcBox.TeacherSendMessageActivity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks pictures from the device's albums for the message being written: the album is chosen
 * above the grid, pictures are ticked (at most 9 with those already chosen), "完成" appends the
 * ticked paths to Bimp.drr.
 */
public class TestPicActivity extends BaseTitleBarActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Kept in the order each album was first met in the newest-first query, since the
     * LinkedHashMap keeps insertion order; spinner positions index this list directly.
     */
    private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
    /** Pictures of the album shown. */
    private List<ImageItem> shown = new ArrayList<ImageItem>();
    /** Ticked paths, in the order of ticking. */
    private List<String> chosen = new ArrayList<String>();
    private PicAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.s_test_pic);
        // Must run before the spinner labels and the adapter are built, or both would start empty.
        loadBuckets();

        List<String> names = new ArrayList<String>();
        for (ImageBucket bucket : buckets) {
            names.add(bucket.bucketName + " (" + bucket.count + ")");
        }
        // With no pictures, shown stays the empty list and the grid shows s_pic_empty instead.
        if (buckets.size() > 0) {
            shown = buckets.get(0).imageList;
        }
        Spinner album = $.findViewById(R.id.s_pic_album);
        album.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
        album.setOnItemSelectedListener(this);

        GridView grid = $.findViewById(R.id.s_pic_grid);
        grid.setEmptyView($.findViewById(R.id.s_pic_empty));
        adapter = new PicAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("相册");
        titleBar.setRightText("完成");
        // ring_tv_text is the static right-hand text of the last CustomTitleBarBackControl built,
        // so the click listener goes on that view.
        CustomTitleBarBackControl.ring_tv_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SendMessageActivity decodes the new paths when it comes back (onRestart)
                Bimp.drr.addAll(chosen);
                finish();
            }
        });
    }

    /** Groups the device's pictures, newest first, by album. */
    private void loadBuckets() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
        while (cursor.moveToNext()) {
            ImageItem item = new ImageItem();
            item.imagePath = cursor.getString(0);
            // A picture without an album name gets a null key; the map accepts it, so such
            // pictures share one bucket labelled "null (n)".
            String name = cursor.getString(1);
            ImageBucket bucket = map.get(name);
            if (bucket == null) {
                bucket = new ImageBucket();
                bucket.bucketName = name;
                bucket.imageList = new ArrayList<ImageItem>();
                map.put(name, bucket);
            }
            bucket.imageList.add(item);
            // count always equals imageList.size(); it only feeds the spinner label.
            bucket.count++;
        }
        cursor.close();
        // Appended, not assigned, so buckets keeps the list object created with the field.
        buckets.addAll(map.values());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner positions match buckets because the labels were built in the same order; the
        // same ImageItem objects come back, so ticks survive switching albums.
        shown = buckets.get(position).imageList;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageItem item = shown.get(position);
        // Unticking is checked first, so it is always allowed even when the limit is reached.
        if (item.isSelected) {
            item.isSelected = false;
            // Removes by path, the same string added in the tick branch.
            chosen.remove(item.imagePath);
        } else if (chosen.size() >= 9 - Bimp.drr.size()) {
            ToastMessage.getInstance().showToast(this, "最多选择" + (9 - Bimp.drr.size()) + "张图片");
            return;
        } else {
            item.isSelected = true;
            chosen.add(item.imagePath);
        }
        // Redraws the grid so the tick view follows isSelected.
        adapter.notifyDataSetChanged();
    }

    private class PicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are; the image and the tick visibility below are
            // reset on every call so a cell never keeps an earlier picture's state.
            if (convertView == null) {
                convertView = new ActionActivity(TestPicActivity.this, R.layout.s_pic_item, null).getView();
            }
            ImageItem item = shown.get(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.s_pic_image);
            // Resizing to 200×200 with centerCrop makes Picasso decode a small square thumbnail
            // instead of the full picture.
            Picasso.with(TestPicActivity.this).load(new File(item.imagePath)).resize(200, 200).centerCrop().into(image);
            convertView.findViewById(R.id.s_pic_tick).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
