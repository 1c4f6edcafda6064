/*
 * Full-screen photo pager that shows either one album's photos or a copy of the current
 * MediaPicker selection, lets the user add or remove the shown photo from that shared selection,
 * and ends with RESULT_OK or RESULT_CANCELED. onCreate runs initView, initPreviewList, initData
 * and then initThumbnailList, and that order matters: initData calls updateSelection, which needs
 * the views, the format strings and previewAdapter. The paged list (listView) and the strip of
 * selected photos (previewView) are kept in step through the position field and updateSelection.
 * updateSelection also refreshes the select icon and the done counter. Listener callbacks fade the
 * title bar, bottom bar and strip in or out.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.Photo;

import java.util.ArrayList;
import java.util.List;

import unnamed.MediaPicker;
import androidx.recyclerview.widget.PagerSnapHelper;
import unnamed.PreviewAdapter;
import unnamed.ThumbnailAdapter;

public class QDPreviewPhotoActivity extends QDBaseActivity implements View.OnClickListener ,ThumbnailAdapter.ThumbnailListener, PreviewAdapter.PreviewListener {
    public TextView indexText;
    public TextView doneText;
    public TextView selectText;
    public TextView artworkText;
    public RecyclerView listView;
    public RecyclerView previewView;
    public PreviewAdapter previewAdapter;
    public View titleView;
    public View bottomView;
    public PagerSnapHelper snapHelper;
    /**
     * Zero-based index into photos of the page shown in listView. It starts from the "position"
     * extra, and the scroll listener and onThumbnailClick update it.
     */
    public int position;
    public String indexFormat;
    public String doneFormat;
    /**
     * Either the album's own photo list or a private copy of the selection, as set in initData.
     */
    public List<Photo> photos;
    /**
     * Photos the user added during this visit to the screen. onBackPressed removes them from the
     * shared selection to undo the visit.
     */
    public List<Photo> selectedPhotos;
    public ThumbnailAdapter listAdapter;


    /**
     * A single animation object is shared by all three views, so they fade out together over 300
     * ms.
     */
    public final void hideBars() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is applied only when the fade ends, so the views stay VISIBLE while the
                // fade runs.
                titleView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                previewView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alphaAnimation.setDuration(300);
        titleView.startAnimation(alphaAnimation);
        bottomView.startAnimation(alphaAnimation);
        previewView.startAnimation(alphaAnimation);
    }

    public final void initPreviewList() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        previewView.setLayoutManager(linearLayoutManager);
        previewAdapter = new PreviewAdapter(context, this);
        previewView.setAdapter(previewAdapter);
    }

    public final void initThumbnailList() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        listView.setLayoutManager(linearLayoutManager);
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(listView);
        listAdapter = new ThumbnailAdapter(context, photos, this);
        listView.setAdapter(listAdapter);
        // Jumps to the starting page without animation before the scroll listener is attached, so
        // the jump does not go through that listener.
        listView.scrollToPosition(position);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The snap view is the page the PagerSnapHelper settles on. It is null when the
                // layout manager has no child laid out, and then nothing is updated.
                View view = snapHelper.findSnapView(linearLayoutManager);
                if (view == null) {
                    return;
                }
                int newPosition = linearLayoutManager.getPosition(view);
                // The state changes several times during one swipe. This check skips the repeats
                // that land on the same page.
                if (position == newPosition) {
                    return;
                }
                position = newPosition;
                // position is zero-based, so the third of ten photos is formatted with 3 and 10.
                indexText.setText(String.format(indexFormat, position + 1, photos.size()));
                updateSelection();
            }
        });
    }

    /**
     * Unlike hideBars, the strip of selected photos is brought back only when the shared selection
     * is not empty.
     */
    public final void showBars() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                if (MediaPicker.selectedPhotos.size() != 0) {
                    previewView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alphaAnimation.setDuration(300);
        titleView.startAnimation(alphaAnimation);
        bottomView.startAnimation(alphaAnimation);
        previewView.startAnimation(alphaAnimation);
    }

    public final void toggleBars() {
        // bottomView's visibility is the shown or hidden state. During a hide fade it still reads
        // VISIBLE, so a tap in that time starts hideBars again instead of showing the bars.
        if (bottomView.getVisibility() == View.VISIBLE) {
            hideBars();
        } else {
            showBars();
        }
    }

    public final void updateSelection() {
        // Membership is checked in the shared MediaPicker selection, not in this screen's own
        // selectedPhotos, so photos chosen before this screen opened also show as selected.
        if (MediaPicker.selectedPhotos.contains(photos.get(position))) {
            selectText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_selector_true_easy_photos, 0);
        } else {
            selectText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_selector_easy_photos, 0);
        }
        doneText.setText(String.format(doneFormat, MediaPicker.selectedPhotos.size(), MediaPicker.maxSelectCount));
        // With an empty selection, both the done button and the strip are hidden.
        if (MediaPicker.selectedPhotos.size() == 0) {
            doneText.setVisibility(View.GONE);
            previewView.setVisibility(View.GONE);
        } else {
            doneText.setVisibility(View.VISIBLE);
            // The strip is shown only if the bars are currently showing, so a change in selection
            // does not bring it back while the bars are hidden.
            if (titleView.getVisibility() == View.VISIBLE) {
                previewView.setVisibility(View.VISIBLE);
            }
            // indexOf gives -1 when the shown photo is not selected. The adapter is still passed
            // -1, but the strip does not scroll.
            int index = MediaPicker.selectedPhotos.indexOf(photos.get(position));
            previewAdapter.setCurrentIndex(index);
            if (index != -1) {
                previewView.smoothScrollToPosition(index);
            }
        }
    }

    @Override
    public void onPreviewClick() {
        toggleBars();
    }

    @Override
    public void onPreviewScrolled() {
        // Only hides. A scroll never brings the bars back, unlike a click, which toggles them.
        if (bottomView.getVisibility() == View.VISIBLE) {
            hideBars();
        }
    }

    @Override
    public void onThumbnailClick(int index) {
        // index counts into MediaPicker.selectedPhotos, not photos, so it is turned into a
        // position in the paged list before scrolling; a photo of another album is not paged here.
        Photo photo = MediaPicker.selectedPhotos.get(index);
        int target = photos.indexOf(photo);
        if (target == -1) {
            return;
        }
        position = target;
        listView.smoothScrollToPosition(position);
        indexText.setText(String.format(indexFormat, position + 1, photos.size()));
        updateSelection();
    }

    public final void initData() {
        // A missing extra reads as -1, which selects the copied-selection mode.
        int albumIndex = getIntent().getIntExtra("albumIndex", -1);
        if (albumIndex == -1) {
            // With no album index, the selected photos are paged from a copy, so removing a
            // selection here leaves the paged list as it is.
            photos = new ArrayList<>(MediaPicker.selectedPhotos);
        } else {
            // Here the album's list itself is used, not a copy.
            photos = MediaPicker.bucket.getAlbumItems().get(albumIndex).getPhotoList();
        }
        // Defaults to the first photo when the extra is absent.
        position = getIntent().getIntExtra("position", 0);
        indexText.setText(String.format(indexFormat, position + 1, photos.size()));
        updateSelection();
    }

    public final void initView() {
        indexText = findViewById(R.id.tv_title_back);
        doneText = findViewById(R.id.tv_title_done);
        selectText = findViewById(R.id.tv_select);
        listView = findViewById(R.id.lv_list);
        previewView = findViewById(R.id.lv_preview);
        titleView = findViewById(R.id.view_title);
        bottomView = findViewById(R.id.view_bottom);
        artworkText = findViewById(R.id.tv_artwork);
        indexFormat = context.getString(R.string.index_of_size);
        doneFormat = context.getResources().getString(R.string.photo_done);
        // Starts empty on each creation, so only additions made in this instance are undone on
        // back.
        selectedPhotos = new ArrayList<>();
        indexText.setOnClickListener(this);
        selectText.setOnClickListener(this);
        doneText.setOnClickListener(this);
        titleView.setOnClickListener(this);
        bottomView.setOnClickListener(this);
        artworkText.setOnClickListener(this);
    }

    /**
     * 返回键监听
     */
    @Override
    public void onBackPressed() {
        // Each photo added here is removed again from the shared selection. A photo that was
        // deselected here has already been dropped from this list by the tv_select branch.
        if (selectedPhotos.size() != 0) {
            for (Photo photo : selectedPhotos) {
                MediaPicker.removeSelectedPhoto(photo);
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title text doubles as the back button and leads to the same cancel path.
            case R.id.tv_title_back:
                onBackPressed();
                break;
            case R.id.tv_artwork:
                // Flips the shared extraFlag and swaps the tick icon to match.
                if (MediaPicker.extraFlag) {
                    //非波界原图
                    MediaPicker.extraFlag = false;
                    artworkText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_selector_easy_photos, 0);
                } else {
                    //波界原图
                    MediaPicker.extraFlag = true;
                    artworkText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_selector_true_easy_photos, 0);
                }
                break;
            case R.id.tv_select:
                // Toggles the shown photo. Removal updates both lists, and addition records the
                // photo locally before asking MediaPicker to add it.
                if (MediaPicker.selectedPhotos.contains(photos.get(position))) {
                    selectedPhotos.remove(photos.get(position));
                    MediaPicker.removeSelectedPhoto(photos.get(position));
                } else {
                    selectedPhotos.add(photos.get(position));
                    // A non-zero return from addSelectedPhoto is treated as the limit having been
                    // reached.
                    if (MediaPicker.addSelectedPhoto(photos.get(position)) != 0) {
                        String overStr = "";
                        // imageOnly picks which of the two limit messages is formatted with
                        // maxSelectCount.
                        if (MediaPicker.imageOnly) {
                            overStr = context.getResources().getString(R.string.over_photo_limit1);
                        } else {
                            overStr = context.getResources().getString(R.string.over_photo_limit);
                        }
                        QDUtil.showToast(context, String.format(overStr, String.valueOf(MediaPicker.maxSelectCount)));
                        // When addSelectedPhoto returns non-zero, the toast shows the limit and the
                        // method returns early, so updateSelection is skipped and the counter
                        // keeps its old value.
                        return;
                    }
                }
                updateSelection();
                break;
            case R.id.tv_title_done:
                // Finishing with RESULT_OK leaves the shared selection as edited here, with no
                // undo step.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set ahead of the base onCreate call so the flag is already in place when that call runs.
        isFullScreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);
        initView();
        initPreviewList();
        initData();
        initThumbnailList();
        // The artwork toggle appears only when the launching intent sets isFromChat to true.
        // Otherwise it is removed from the layout.
        boolean isFromChat = getIntent().getBooleanExtra("isFromChat", false);
        if (isFromChat) {
            //从Chat页面进入，原图才显示
            if (!MediaPicker.extraFlag) {
                //非波界原图
                artworkText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_selector_easy_photos, 0);
            } else {
                //波界原图
                artworkText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_selector_true_easy_photos, 0);
            }
        } else {
            artworkText.setVisibility(View.GONE);
        }
    }
}
