/*
 * Lets the user pick photos, and also videos unless the intent asks for images only, from device
 * media grouped into albums. A CursorLoader queries MediaStore, and MediaPicker.loadMediaBuckets
 * groups the rows into MediaPicker.bucket: its first album fills the three-column grid and its
 * full list fills the album chooser. Selection state lives in static MediaPicker fields
 * (selectedPhotos, maxSelectCount, imageOnly, extraFlag). This screen sets imageOnly, extraFlag
 * and maxSelectCount on create and reads the selection state again after the preview returns. Done
 * and single-pick results return RESULT_OK with no extras; camera, video and edited-image results
 * carry a file path or isCamera flag.
 */
package com.qd.teamwork.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.AlbumItem;

import unnamed.AlbumAdapter;
import unnamed.MediaPicker;
import unnamed.MultiItemClickListener;
import unnamed.PhotoAdapter;

/**
 * 照片选择
 */
public class QDPhotosActivity extends QDBaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, PhotoAdapter.Listener {

    public TextView titleBackView;
    public TextView titleDoneView;
    public RecyclerView photoList;
    public LinearLayout albumLayout;
    public ListView albumListView;
    public TextView albumNameView;
    public TextView artworkView;
    /**
     * Also mirrored into MediaPicker.maxSelectCount; defaults to 9 when the caller passes no "limit".
     */
    public int limit;
    public PhotoAdapter photoAdapter;
    public AlbumAdapter albumAdapter;
    /**
     * From the "isOnlyImg" extra; limits the query to images and picks the title of the all-media
     * album.
     */
    public boolean onlyImages;
    /**
     * Album shown in the grid; 0 until the user picks another, and passed to the preview so it
     * opens the same album.
     */
    public int albumIndex;
    public boolean hasCamera;
    public FloatingActionButton cameraFab;
    /**
     * Format string filled with two ints, the selected count and the limit.
     */
    public String doneFormat;
    /**
     * From the "isFromChat" extra; when false, the edit and artwork controls are hidden and only
     * the done button reacts to selection.
     */
    public boolean fromChat;
    public TextView editView;

    /**
     * Reads onlyImages, so onCreate must set it before calling this method.
     */
    public final void initView() {
        titleBackView = findViewById(R.id.tv_title_back);
        titleDoneView = findViewById(R.id.tv_title_done);
        photoList = findViewById(R.id.lv_list);
        albumLayout = findViewById(R.id.ll_album);
        albumListView = findViewById(R.id.lv_album);
        albumNameView = findViewById(R.id.tv_album_name);
        artworkView = findViewById(R.id.tv_artwork);
        cameraFab = findViewById(R.id.fab_camera);
        editView = findViewById(R.id.tv_edit);
        doneFormat = context.getResources().getString(R.string.photo_done);
        if (onlyImages) {
            albumNameView.setText(R.string.all_pic);
        } else {
            albumNameView.setText(R.string.all_pic_video);
        }
        titleBackView.setOnClickListener(this);
        albumNameView.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        titleDoneView.setOnClickListener(this);
        cameraFab.setOnClickListener(this);
        artworkView.setOnClickListener(this);
        editView.setOnClickListener(this);
        // Picking an album swaps the grid's photos, closes the chooser and highlights the chosen
        // entry.
        albumListView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                albumIndex = position;
                AlbumItem item = albumAdapter.getItem(position);
                photoAdapter.setPhotos(item.getPhotoList());
                albumLayout.setVisibility(View.GONE);
                albumAdapter.setSelectedIndex(position);
                albumNameView.setText(item.getName());
            }
        });
    }

    /**
     * Request 108 is the preview, 102 the camera or video capture, and 103 the doodle editor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 108) {
            // The preview may change the selection, so the grid and the counters are redrawn.
            photoAdapter.refresh();
            updateSelectionUi();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            if (data != null) {
                // Duration defaults to 0 when the extra is absent.
                returnVideoResult(data.getStringExtra("filePath"), data.getIntExtra("duration", 0));
            } else {
                // No data means a still photo was taken; only isCamera is returned.
                returnCameraResult();
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 108) {
            // After a cancelled preview, only the artwork icon is re-synced with
            // MediaPicker.extraFlag.
            if (!MediaPicker.extraFlag) {
                artworkView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_selector_easy_photos, 0);
            } else {
                artworkView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_selector_true_easy_photos, 0);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 103) {
            // Returns the edited image's path to the caller in place of the selection.
            String newFilePath = data.getStringExtra("filePath");
            Intent intent = new Intent();
            intent.putExtra("filePath", newFilePath);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Resets the shared MediaPicker flags for this session and starts the media query before the
     * grid adapter exists; limit is stored in both the field and MediaPicker.maxSelectCount.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isFullScreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        onlyImages = getIntent().getBooleanExtra("isOnlyImg", false);
        hasCamera = getIntent().getBooleanExtra("isHaveCamera", false);
        fromChat = getIntent().getBooleanExtra("isFromChat", false);
        MediaPicker.imageOnly = onlyImages;
        // Every opening starts with the artwork option off.
        MediaPicker.extraFlag = false;
        getLoaderManager().initLoader(0, null, this);
        initView();
        // Default 9 when the caller passes no "limit".
        MediaPicker.maxSelectCount = limit = getIntent().getIntExtra("limit", 9);
        photoAdapter = new PhotoAdapter(context, this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        photoList.setLayoutManager(layoutManager);
        photoList.setAdapter(photoAdapter);
        // Edit and artwork controls exist only in chat mode.
        if (!fromChat) {
            artworkView.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
        }
        if (hasCamera) {
            cameraFab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queries the external Files table for the listed columns, newest first by DATE_MODIFIED.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.BUCKET_ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DURATION,
                MediaStore.Files.FileColumns.MEDIA_TYPE
        };

        final String selection;
        final String[] selectionArgs;
        if (onlyImages) {
            // SIZE>0 drops zero-length entries; only MEDIA_TYPE_IMAGE rows match in image-only
            // mode.
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.MediaColumns.SIZE + ">0";
            selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
        } else {
            // Otherwise both image and video rows match, bound through two selection args.
            selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " +
                    MediaStore.MediaColumns.SIZE + ">0";
            selectionArgs = new String[]{
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
            };
        }
        return new CursorLoader(context, MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor or an empty bucket list leaves the grid and the album list as they were.
        if (data == null) {
            return;
        }
        MediaPicker.loadMediaBuckets(context, data);
        if (MediaPicker.bucket.getAlbumItems().size() == 0) {
            return;
        }
        // Album 0 is shown first, matching the default albumIndex of 0.
        photoAdapter.setPhotos(MediaPicker.bucket.getAlbumItems().get(0).getPhotoList());
        albumAdapter = new AlbumAdapter(context, MediaPicker.bucket.getAlbumItems());
        albumListView.setAdapter(albumAdapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * With a limit of 1, tapping a photo finishes at once with RESULT_OK and no extras; otherwise
     * it opens the preview at that album and position.
     */
    @Override
    public void onPhotoClick(int position) {
        if (limit == 1) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Intent intent = new Intent(context, QDPreviewPhotoActivity.class);
            intent.putExtra("albumIndex", albumIndex);
            intent.putExtra("position", position);
            intent.putExtra("isFromChat", fromChat);
            startActivityForResult(intent, 108);
        }
    }

    @Override
    public void onSelectionChanged() {
        updateSelectionUi();
    }

    /**
     * Title shows, e.g., "3" and "9" filled into doneFormat. In chat mode, edit appears only with
     * exactly one selection, and the artwork icon follows extraFlag.
     */
    public final void updateSelectionUi() {
        int size = MediaPicker.selectedPhotos.size();
        titleDoneView.setText(String.format(doneFormat, size, limit));
        if (!fromChat) {
            if (size == 0) {
                titleDoneView.setVisibility(View.GONE);
            } else {
                titleDoneView.setVisibility(View.VISIBLE);
            }
        } else {
            if (size == 0) {
                titleDoneView.setVisibility(View.GONE);
                editView.setVisibility(View.GONE);
            } else if (size == 1) {
                editView.setVisibility(View.VISIBLE);
                titleDoneView.setVisibility(View.VISIBLE);
            } else {
                editView.setVisibility(View.GONE);
                titleDoneView.setVisibility(View.VISIBLE);
            }
            if (!MediaPicker.extraFlag) {
                artworkView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_selector_easy_photos, 0);
            } else {
                artworkView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_selector_true_easy_photos, 0);
            }
        }
    }

    /**
     * Back and done finish the screen, album name toggles the chooser, and the chooser background
     * closes it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_back:
                onBackPressed();
                break;
            case R.id.tv_title_done:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.tv_album_name:
                if (albumLayout.getVisibility() == View.VISIBLE) {
                    albumLayout.setVisibility(View.GONE);
                } else {
                    albumLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_album:
                albumLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_edit: {
                Intent intent = new Intent(context, QDDoodleActivity.class);
                // Edit is only visible when exactly one item is selected, so index 0 is that item.
                intent.putExtra("filePath", MediaPicker.selectedPhotos.get(0).getPath());
                startActivityForResult(intent, 103);
                break;
            }
            case R.id.fab_camera:
                // Capture results come back to onActivityResult under request 102.
                MediaPicker.startCameraWithPermission(context, fromChat);
                break;
            case R.id.tv_artwork:
                // Flips the shared extraFlag and updates the icon to match.
                if (MediaPicker.extraFlag) {
                    MediaPicker.extraFlag = false;
                    artworkView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_selector_easy_photos, 0);
                } else {
                    MediaPicker.extraFlag = true;
                    artworkView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_selector_true_easy_photos, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Result for a still camera photo: only the isCamera flag, no path.
     */
    public final void returnCameraResult() {
        Intent intent = new Intent();
        intent.putExtra("isCamera", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Result for a recorded video: file path, duration and the isCamera flag.
     */
    public final void returnVideoResult(String filePath, int duration) {
        Intent intent = new Intent();
        intent.putExtra("filePath", filePath);
        intent.putExtra("duration", duration);
        intent.putExtra("isCamera", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
