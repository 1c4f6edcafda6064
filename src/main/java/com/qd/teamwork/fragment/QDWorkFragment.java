/*
 * Builds the work tab: it fetches the user's portals, picks the current one, and shows it either
 * as a web page or as native sections. A saved work id or the portal popup can choose the current
 * portal. Portals of type 1 load their URL into a child web fragment, with any token placeholder
 * filled in. Other portals fetch a detail JSON whose "showcase" entries become stacked section
 * views in containerLayout. Several sections fetch more data with AsyncTask and fill their views
 * in onPostExecute, on the main thread. Pull-to-refresh reloads the list when there are no portals
 * yet, or else the current portal. The setting section's adapter is kept in appAdapter so a result
 * from the app list screen (request code 129) can replace its items.
 */
package com.qd.teamwork.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.graphics.drawable.IconCompat;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDPortal;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDAppListActivity;
import com.qd.teamwork.activity.QDBaseActivity;
import com.qd.teamwork.activity.QDSplashActivity;
import com.qd.teamwork.view.QDAdaptiveGridView;
import com.qd.teamwork.view.marqueeview.MarqueeView;
import com.qd.teamwork.view.round.RoundedImageView;
import com.qd.teamwork.widget.GlideImageLoader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppGridAdapter;
import unnamed.AppSectionAdapter;
import unnamed.DateUtils;
import unnamed.FileUtils;
import androidx.fragment.app.FragmentTransaction;
import unnamed.ImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import unnamed.MultiClickListener;
import unnamed.MultiItemClickListener;
import com.youth.banner.listener.OnBannerListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import unnamed.PortalAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import unnamed.WpsFileApi;

/**
 * Serves as the click listener for both the title text and the right title icon; onClick tells
 * them apart by view id.
 */
public class QDWorkFragment extends QDBaseFragment implements View.OnClickListener {

    /**
     * Created on the first showWebFragment call and reused afterwards through loadUrl, so only one
     * child web fragment is ever added.
     */
    private QDWebFragment webFragment;

    /**
     * Stays null until the first successful loadPortalList, which replaces it on every later load.
     */
    private List<QDPortal> portals;

    /**
     * Index into portals of the portal on screen; it starts at 0 and must stay below
     * portals.size() wherever it is read.
     */
    private int portalIndex;

    /**
     * Made visible only when the portal list comes back empty.
     */
    private ViewStub emptyStub;

    /**
     * Every section view, spacer and cover is appended here in order; a successful detail load
     * clears it before rebuilding.
     */
    private LinearLayout containerLayout;

    private SmartRefreshLayout refreshLayout;

    /**
     * Holds the adapter of the most recently built setting section; with several setting sections
     * only the last one is kept.
     */
    private AppSectionAdapter appAdapter;

    /**
     * One static object shared by every section view and every instance; applyPortalDetail sets
     * its 15dp side margins before sections are added, so any change affects all sections laid out
     * with it.
     */
    private static final LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Becomes true once a portal detail response has been applied.
     */
    private boolean portalLoaded;

    /**
     * Hosts the child web fragment; shown for web portals and hidden while native sections are
     * displayed.
     */
    private FrameLayout frameLayout;

    /**
     * Stores the flag in the argument bundle under the "isFromLogin" key.
     */
    public static QDWorkFragment newInstance(boolean isFromLogin) {
        Bundle args = new Bundle();
        args.putBoolean("isFromLogin", isFromLogin);
        QDWorkFragment fragment = new QDWorkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds a titled, four-column app grid, or nothing when "list" is missing or empty. Tapping an
     * app reports the visit and opens its target. A long press loads the app icon and then
     * requests a pinned home-screen shortcut.
     */
    @SuppressLint("HandlerLeak")
    private void addAppGridSection(final JsonObject section) {
        JsonArray array = section.getAsJsonArray("list");
        // Returning here adds no view, but applyPortalDetail still adds a spacer after this call.
        if (array == null || array.size() == 0) return;

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundResource(R.drawable.bg_round_5dp_white);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.addView(linearLayout, sectionParams);

        View titleView = LayoutInflater.from(context).inflate(R.layout.layout_app_title, null);
        final TextView titleTv = titleView.findViewById(R.id.tv_title);
        final TextView statusTv = titleView.findViewById(R.id.tv_status);

        titleTv.setText(section.get("title").getAsString());
        final int mode = section.get("layout").getAsInt();
        // The toggle label appears only above four items. With 3 items the status text is empty;
        // with 5 items and layout 1 it reads app_open, and with any other layout it reads
        // app_close.
        if (array.size() <= 4) statusTv.setText("");
        else {
            if (mode == 1) statusTv.setText(R.string.app_open);
            else statusTv.setText(R.string.app_close);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final GridView gridView = new QDAdaptiveGridView(context);
        gridView.setVerticalSpacing(FileUtils.dp(context, 10));
        gridView.setNumColumns(4);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setLayoutParams(params);
        // params is the same object already handed to setLayoutParams, so this 15dp bottom margin
        // still takes effect.
        params.setMargins(0, 0, 0, FileUtils.dp(context, 15));

        final AppGridAdapter adapter = new AppGridAdapter(context, array, mode);
        gridView.setAdapter(adapter);

        linearLayout.addView(titleView);
        linearLayout.addView(gridView);

        statusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between mode 2 and mode 1; any mode other than 1 becomes 1 and is labelled
                // app_open.
                if (adapter.getMode() == 1) {
                    adapter.setMode(2);
                    statusTv.setText(R.string.app_close);
                } else {
                    adapter.setMode(1);
                    statusTv.setText(R.string.app_open);
                }
            }
        });

        gridView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                JsonObject obj = adapter.getItem(position);
                String url = obj.get("mobile_target_url").getAsString();
                int targetType = obj.get("mobile_target_type").getAsInt();
                reportAppVisit(obj);
                // portalIndex is read at tap time, so "[org_id]" gets the org id of whichever
                // portal is current when the user taps.
                FileUtils.openTarget(context, url.replace("[org_id]", portals.get(portalIndex).getOrgId()), targetType);
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final JsonObject obj = adapter.getItem(position);

                // Created inside the long-click callback on the UI thread, so handleMessage runs
                // there too; it casts msg.obj to Bitmap, so loadIconBitmap must deliver a Bitmap
                // in that field.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        Bitmap bitmap = (Bitmap) msg.obj;
                        createDesktopShortcut(obj.get("mobile_target_url").getAsString(), obj.get("name").getAsString(), bitmap);
                    }
                };

                FileUtils.loadIconBitmap(context, obj.get("mobile_icon").getAsString(), handler);
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * Parses the portal detail and sets its title. It then adds an optional cover and one spacer,
     * then each showcase section followed by its own spacer. Keys "title" and "avatar" must be
     * present; a missing key makes the chained getAs calls throw.
     */
    private void applyPortalDetail(final String result) {
        final JsonObject obj = QDGson.getGson().fromJson(result, JsonObject.class);

        String title = obj.get("title").getAsString();
        titleBackText.setText(title);

        // The cover is added only when "avatar" is a JSON object whose "url" is non-empty.
        if (obj.get("avatar").isJsonObject() && !TextUtils.isEmpty(obj.get("avatar").getAsJsonObject().get("url").getAsString())) {
            addBannerCover(obj.get("avatar").getAsJsonObject());
        }

        // This spacer is added whether or not a cover was shown, so it always separates the title
        // area from the first section.
        addSpacer();

        if (!obj.has("showcase")) return;
        // The margins go on the shared static params before any section uses them. The cover was
        // already added without these params, so it gets no side margins.
        sectionParams.setMarginStart(FileUtils.dp(context, 15));
        sectionParams.setMarginEnd(FileUtils.dp(context, 15));

        JsonArray array = obj.getAsJsonArray("showcase");
        int size = array.size();
        if (size == 0) return;
        for (int i = 0; i < size; i++) {
            JsonObject item = array.get(i).getAsJsonObject();
            int type = item.get("type").getAsInt();

            // Type 1 is an app grid, 2 a banner, 3 a link or news list, 4 a notice bar, 5
            // statistics and 6 the customizable app section.
            switch (type) {
                case 1:
                    addAppGridSection(item);
                    break;
                case 2:
                    addBannerSection(item);
                    break;
                case 3:
                    addLinkSection(item);
                    break;
                case 4:
                    addNoticeSection(item);
                    break;
                case 5:
                    addStatisticsSection(item);
                    break;
                case 6:
                    addSettingSection(item);
                    break;
                default:
                    // unknown section types get no spacer
                    continue;
            }
            // Added after every recognised type, even when the section method returned early
            // without adding a view. So showcase types [1, 9, 2] give grid, spacer, banner,
            // spacer, and an empty grid list leaves two spacers adjacent.
            addSpacer();
        }
    }

    /**
     * Shows the cover image and makes it clickable only when "target" is non-empty; the "target"
     * key must still exist.
     */
    private void addBannerCover(final JsonObject section) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_app_conver, null);
        RoundedImageView imageView = view.findViewById(R.id.iv_conver);
        String imgUrl = section.get("url").getAsString();

        ImageLoader.getInstance().load(context, imgUrl, imageView);

        containerLayout.addView(view);
        final String target = section.get("target").getAsString();
        if (!TextUtils.isEmpty(target)) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileUtils.openUrl(context, target);
                }
            });
        }
    }

    /**
     * Builds the app section the user can customise and stores its adapter in appAdapter. Both the
     * status label and any grid cell past the item list open the app list screen for this section.
     */
    protected void addSettingSection(final JsonObject section) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundResource(R.drawable.bg_round_5dp_white);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.addView(linearLayout, sectionParams);

        View titleView = LayoutInflater.from(context).inflate(R.layout.layout_app_title, null);
        TextView titleTv = titleView.findViewById(R.id.tv_title);
        TextView statusTv = titleView.findViewById(R.id.tv_status);

        titleTv.setText(section.get("title").getAsString());
        statusTv.setText(R.string.str_setting);
        linearLayout.addView(titleView);

        JsonArray allAppArray = section.getAsJsonArray("list");
        // A missing list does not skip the section; it is shown with an empty grid so the app list
        // can still be opened.
        if (allAppArray == null) {
            allAppArray = new JsonArray();
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        GridView gridView = new QDAdaptiveGridView(context);
        gridView.setVerticalSpacing(FileUtils.dp(context, 10));
        gridView.setNumColumns(4);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setLayoutParams(params);
        params.setMargins(0, 0, 0, FileUtils.dp(context, 15));

        // Overwrites the field, so onActivityResult and openAppListActivity always work on this
        // latest setting section.
        appAdapter = new AppSectionAdapter(context, allAppArray);

        statusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppListActivity(section);
            }
        });

        gridView.setAdapter(appAdapter);
        linearLayout.addView(gridView);

        gridView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond the item count, such as a trailing cell the adapter may
                // show, open the app list. With 3 items, tapping position 3 opens it.
                if (position >= appAdapter.getItems().size()) {
                    openAppListActivity(section);
                } else {
                    JsonObject obj = appAdapter.getItem(position);
                    String url = obj.get("mobile_target_url").getAsString();
                    int targetType = obj.get("mobile_target_type").getAsInt();
                    reportAppVisit(obj);
                    FileUtils.openTarget(context, url.replace("[org_id]", portals.get(portalIndex).getOrgId()), targetType);
                }
            }
        });
    }

    /**
     * Uses its own 10dp-high params rather than sectionParams, so spacers get no side margins.
     */
    private void addSpacer() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FileUtils.dp(context, 10));
        View spacer = new View(context);
        spacer.setLayoutParams(params);
        containerLayout.addView(spacer);
    }

    /**
     * 新建新闻列表的子view
     */
    private void buildNewsItem(final JsonObject news, LinearLayout linearLayout) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_app_news, null);
        ImageView iconIv = v.findViewById(R.id.iv_icon);
        TextView titleTv = v.findViewById(R.id.tv_title);
        TextView infoTv = v.findViewById(R.id.tv_info);

        // "create_time" is in seconds and is multiplied by 1000 to get milliseconds before
        // formatting; 86400 becomes 86,400,000.
        ImageLoader.getInstance().load(context, news.get("avatar").getAsString(), iconIv);
        titleTv.setText(news.get("title").getAsString());
        infoTv.setText(DateUtils.formatTime(news.get("create_time").getAsLong() * 1000, "yyyy-MM-dd"));
        linearLayout.addView(v);

        //打开新闻详情页面
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target is read when the row is tapped, not when the row is built.
                String url = news.get("target").getAsString();
                FileUtils.openUrl(context, url);
            }
        });
    }

    /**
     * Adds a titled block whose news rows arrive later from "list_url". A "more" label appears
     * only when "more_url" is non-empty.
     */
    private void addLinkSection(final JsonObject section) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundResource(R.drawable.bg_round_5dp_white);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.addView(linearLayout, sectionParams);

        View titleView = LayoutInflater.from(context).inflate(R.layout.layout_app_title, null);
        TextView titleTv = titleView.findViewById(R.id.tv_title);
        TextView statusTv = titleView.findViewById(R.id.tv_status);

        //设置区域的标题
        titleTv.setText(section.get("title").getAsString());
        // Cleared first so the label stays blank unless a non-empty "more_url" replaces it.
        statusTv.setText("");
        if (section.has("more_url")) {
            final String moreUrl = section.get("more_url").getAsString();
            if (!TextUtils.isEmpty(moreUrl)) {
                statusTv.setText(R.string.str_more);
                statusTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileUtils.openUrl(context, moreUrl);
                    }
                });
            }
        }
        linearLayout.addView(titleView);

        // Loaded asynchronously; rows are appended under the title once the response arrives.
        if (section.has("list_url")) {
            String listUrl = section.get("list_url").getAsString();
            loadNewsList(listUrl, linearLayout);
        }
    }

    /**
     * Adds a notice bar right away, then fetches its items. The bar is removed again if the
     * response is empty, "{}", or has no list entries.
     */
    private void addNoticeSection(JsonObject section) {
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_app_notice, null);
        final MarqueeView marqueeView = view.findViewById(R.id.tv_title);
        final TextView statusTv = view.findViewById(R.id.tv_status);

        containerLayout.addView(view, sectionParams);

        if (section.has("more_url")) {
            final String moreUrl = section.get("more_url").getAsString();
            // An empty "more_url" clears the label; when the key is absent the label keeps its
            // text from the layout.
            if (TextUtils.isEmpty(moreUrl)) {
                statusTv.setText("");
            } else {
                statusTv.setText(R.string.str_more);
                statusTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileUtils.openUrl(context, moreUrl);
                    }
                });
            }
        }

        if (section.has("list_url")) {
            final String noticeUrl = section.get("list_url").getAsString();
            // The HTTP call runs in doInBackground off the UI thread; onPostExecute runs on the UI
            // thread, where the view is removed or bound.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return WpsFileApi.httpGet(FileUtils.toFullUrl(noticeUrl));
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    QDLog.e("111", "get news:" + s);
                    // TextUtils.isEmpty also covers a null response; "{}" is treated as no data
                    // without being parsed.
                    if (TextUtils.isEmpty(s) || s.equalsIgnoreCase("{}")) {
                        containerLayout.removeView(view);
                    } else {
                        JsonObject obj = QDGson.getGson().fromJson(s, JsonObject.class);
                        bindMarqueeNotice(obj, view, marqueeView);
                    }
                }
            }.execute();
        }
    }

    /**
     * Builds an auto-playing image carousel. Titles and images are filled in the same order as
     * items, so a click position maps straight back to its item.
     */
    private void addBannerSection(final JsonObject section) {
        final JsonArray items = section.getAsJsonArray("list");
        if (items == null || items.size() == 0) return;

        final List<String> titles = new ArrayList<>();
        final List<String> images = new ArrayList<>();
        int itemSize = items.size();
        JsonObject item;
        for (int i = 0; i < itemSize; i++) {
            item = items.get(i).getAsJsonObject();
            titles.add(item.get("title").getAsString());
            images.add(item.get("url").getAsString());
        }

        View view = LayoutInflater.from(context).inflate(R.layout.layout_app_pic, null);
        Banner banner = view.findViewById(R.id.banner);

        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        banner.setBannerTitles(titles);
        banner.setImages(images);
        banner.setBannerStyle(5);
        banner.setIndicatorGravity(6);
        banner.isAutoPlay(true);
        // Each slide stays for 5000 ms before the carousel advances.
        banner.setDelayTime(5000);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void onBannerClick(int position) {
                // A slide with an empty "target" is not clickable in effect; the key itself must
                // exist.
                String target = items.get(position).getAsJsonObject().get("target").getAsString();
                if (!TextUtils.isEmpty(target)) {
                    FileUtils.openUrl(context, target);
                }
            }
        });
        //banner设置方法全部调用完毕时最后调用
        banner.start();
        containerLayout.addView(view);
    }

    /**
     * Shows up to three statistic tiles. The first is always a full tile. With exactly two items
     * the second is also full, side by side; with more than two, items 1 and 2 stack as compact
     * tiles in a right-hand column. With 5 items, items 3 and 4 are never shown.
     */
    protected void addStatisticsSection(JsonObject section) {
        JsonArray items = section.getAsJsonArray("list");
        if (items == null || items.size() == 0) return;

        String title = section.get("title").getAsString();

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundResource(R.drawable.bg_round_5dp_white);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.addView(linearLayout, sectionParams);

        // A title row is added only for a non-empty title, but the "title" key must exist.
        if (!TextUtils.isEmpty(title)) {
            View titleView = LayoutInflater.from(context).inflate(R.layout.layout_app_title, null);
            TextView titleTv = titleView.findViewById(R.id.tv_title);

            titleTv.setText(title);
            linearLayout.addView(titleView);
        }

        int size = items.size();

        LinearLayout subLayout = new LinearLayout(context);
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(subLayout);

        addStatisticsItem(items.get(0).getAsJsonObject(), subLayout, true);
        if (size == 2) {
            addStatisticsItem(items.get(1).getAsJsonObject(), subLayout, false);
        } else if (size > 2) {
            LinearLayout secondLayout = new LinearLayout(context);
            secondLayout.setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 1 makes this column share the row equally with the first
            // tile.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(0, FileUtils.dp(context, 12), FileUtils.dp(context, 12), FileUtils.dp(context, 12));
            subLayout.addView(secondLayout, params);

            addCompactStatisticItem(items.get(1).getAsJsonObject(), secondLayout, true);
            addCompactStatisticItem(items.get(2).getAsJsonObject(), secondLayout, false);
        }
    }

    /**
     * Adds a 90dp-high tile that takes an equal share of the row and fetches its count in the
     * background. The first tile has 12dp margins on all sides; later tiles omit the left margin,
     * so the gap between tiles stays 12dp instead of 24dp.
     */
    private void addStatisticsItem(final JsonObject item, LinearLayout subLayout, boolean isFirst) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, FileUtils.dp(context, 90), 1);
        View view;
        if (isFirst) params.setMargins(FileUtils.dp(context, 12), FileUtils.dp(context, 12), FileUtils.dp(context, 12), FileUtils.dp(context, 12));
        else params.setMargins(0, FileUtils.dp(context, 12), FileUtils.dp(context, 12), FileUtils.dp(context, 12));

        view = LayoutInflater.from(context).inflate(R.layout.layout_app_statistics, null);

        final TextView countTv = view.findViewById(R.id.tv_count);
        TextView nameTv = view.findViewById(R.id.tv_name);
        ImageView imageView = view.findViewById(R.id.iv_img);

        nameTv.setText(item.get("title").getAsString());
        // Only non-first tiles get this alternative icon; the first keeps the one from the layout.
        if (!isFirst) imageView.setImageResource(R.mipmap.ic_app_statistics1);

        subLayout.addView(view, params);

        final String url = item.get("url").getAsString();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return WpsFileApi.httpGet(FileUtils.toFullUrl(url));
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JsonObject obj = QDGson.getGson().fromJson(s, JsonObject.class);
                    int data = obj.get("data").getAsInt();
                    // Counts are capped for display: 12345 shows "9999+" and 42 shows "42".
                    if (data >= 10000) countTv.setText("9999+");
                    else countTv.setText("" + data);
                } catch (Exception e) {
                    // Any failure, such as a null response, non-JSON text or a missing "data"
                    // field, shows "0" instead of crashing.
                    countTv.setText("0");
                }
            }
        }.execute();

        view.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Nothing happens without a non-empty "target". With "target_type" the target goes
                // through openTarget; otherwise it opens as a URL. In both cases "[org_id]" is
                // replaced with the current portal's org id.
                if (item.has("target") && !TextUtils.isEmpty(item.get("target").getAsString())) {
                    if (item.has("target_type")) {
                        FileUtils.openTarget(
                                context,
                                item.get("target").getAsString().replace("[org_id]", portals.get(portalIndex).getOrgId()),
                                item.get("target_type").getAsInt());
                    } else FileUtils.openUrl(context, item.get("target").getAsString().replace("[org_id]", portals.get(portalIndex).getOrgId()));
                }
            }
        });
    }

    /**
     * Adds one half of the compact column: full width and zero height with weight 1, so two tiles
     * split the column height equally. The second tile gets a 10dp top gap and a different
     * background.
     */
    private void addCompactStatisticItem(final JsonObject item, LinearLayout secondLayout, boolean isFirst) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 0, 1);
        if (!isFirst) params.setMargins(0, FileUtils.dp(context, 10), 0, 0);
        View v = LayoutInflater.from(context).inflate(R.layout.layout_app_statistics1, null);
        if (isFirst) v.setBackgroundResource(R.drawable.bg_round_app_statistics1);
        else v.setBackgroundResource(R.drawable.bg_round_app_statistics2);

        final TextView countTv = v.findViewById(R.id.tv_count);
        TextView nameTv = v.findViewById(R.id.tv_name);

        nameTv.setText(item.get("title").getAsString());
        secondLayout.addView(v, params);

        final String url = item.get("url").getAsString();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return WpsFileApi.httpGet(FileUtils.toFullUrl(url));
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JsonObject obj = QDGson.getGson().fromJson(s, JsonObject.class);
                    int data = obj.get("data").getAsInt();
                    // The compact tile caps lower than the full tile: 1000 shows "999+" and 999
                    // shows "999".
                    if (data >= 1000) countTv.setText("999+");
                    else countTv.setText("" + data);
                } catch (Exception e) {
                    countTv.setText("0");
                }
            }
        }.execute();

        v.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (item.has("target") && !TextUtils.isEmpty(item.get("target").getAsString())) {
                    if (item.has("target_type")) {
                        FileUtils.openTarget(
                                context,
                                item.get("target").getAsString().replace("[org_id]", portals.get(portalIndex).getOrgId()),
                                item.get("target_type").getAsInt()
                        );
                    } else FileUtils.openUrl(context, item.get("target").getAsString().replace("[org_id]", portals.get(portalIndex).getOrgId()));
                }
            }
        });
    }

    /**
     * Switches from native sections to the web frame before loading, so only one of the two is
     * visible.
     */
    private void showWebUrl(String url) {
        refreshLayout.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);
        openUrlWithToken(url);
    }

    /**
     * 绑定通告条
     */
    private void bindMarqueeNotice(JsonObject obj, View view, final MarqueeView textLayout) {
        // Removes the whole notice bar when the response has no list, or an empty one, so no blank
        // bar is left behind.
        if (!obj.has("list")){
            containerLayout.removeView(view);
            return;
        }
        final JsonArray list = obj.getAsJsonArray("list");
        if (list.size() == 0) {
            containerLayout.removeView(view);
            return;
        }

        List<String> msgList = new ArrayList<>();
        for (JsonElement e : list) {
            msgList.add(e.getAsJsonObject().get("title").getAsString());
        }

        textLayout.setData(msgList);

        // The position indexes list directly because msgList was built in the same order.
        textLayout.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TextView textView) {
                String url = list.get(position).getAsJsonObject().get("target").getAsString();
                FileUtils.openUrl(context, url);
            }
        });
    }

    /**
     * Shows the waiting dialog and requests a fresh token; on success every "[token]" in the URL
     * is replaced and the page opens. The context must be a QDBaseActivity, since it is cast for
     * the dialog on every path.
     */
    private void requestTokenThenOpen(final Context activityContext, final String url) {
        ((QDBaseActivity) activityContext).getWaitingDialog().show();
        QDClient.getInstance().getSelfManager().createToken(new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                ((QDBaseActivity) activityContext).getWaitingDialog().dismiss();
                String newUrl = url.replace("[token]", data);
                showWebFragment(newUrl);
            }

            @Override
            public void onError(String message) {
                ((QDBaseActivity) activityContext).getWaitingDialog().dismiss();
                QDUtil.showToast(activityContext, R.string.get_token_error);
            }
        });
    }

    /**
     * 创建桌面快捷方式
     */
    private void createDesktopShortcut(String url, String title, Bitmap bitmap) {
        // Stops with a toast when the launcher cannot pin shortcuts.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            QDUtil.showToast(context, "该手机不支持创建快捷方式");
            return;
        }

        // The shortcut relaunches through the splash activity, carrying the target URL in the
        // "webUrl" extra.
        Intent shortcutIntent = new Intent(context, QDSplashActivity.class);
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        shortcutIntent.putExtra("webUrl", url);
        shortcutIntent.putExtra("isSingle", true);

        // The title is used as the shortcut id as well as its label, so two apps with the same
        // name map to the same shortcut id.
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, title);
        builder.setShortLabel(title);
        builder.setIcon(IconCompat.createWithBitmap(bitmap));
        builder.setIntent(shortcutIntent);

        ShortcutInfoCompat info = builder.build();

        Intent pinnedShortcutCallbackIntent = ShortcutManagerCompat.createShortcutResultIntent(context, info);

        // Request code 0 with FLAG_CANCEL_CURRENT means each new request replaces the previous
        // pending callback.
        PendingIntent successCallback = PendingIntent.getBroadcast(context, 0,
                pinnedShortcutCallbackIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        ShortcutManagerCompat.requestPinShortcut(context, info, successCallback.getIntentSender());
    }

    /**
     * 加载新闻列表后添加到列表中
     */
    private void loadNewsList(final String listUrl, final LinearLayout linearLayout) {
        // A URL must start with "http", which also admits "https"; anything else loads no rows.
        if (TextUtils.isEmpty(listUrl) || !listUrl.startsWith("http")) return;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return WpsFileApi.httpGet(FileUtils.toFullUrl(listUrl));
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                QDLog.e("111", "get news:" + s);
                // An empty or "{}" response, or one without "list", leaves the block with only its
                // title.
                if (TextUtils.isEmpty(s) || s.equalsIgnoreCase("{}")) return;
                JsonObject obj = QDGson.getGson().fromJson(s, JsonObject.class);
                if (!obj.has("list")) return;
                JsonArray array = obj.getAsJsonArray("list");
                int size = array.size();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FileUtils.dp(context, 10));
                for (int i = 0; i < size; i++) {
                    buildNewsItem(array.get(i).getAsJsonObject(), linearLayout);
                    // A 10dp gap view goes between rows but not after the last, so 3 rows give
                    // row, gap, row, gap, row; all gaps share one params object.
                    if (i == size - 1) continue;
                    View v = new View(context);
                    linearLayout.addView(v, params);
                }
            }
        }.execute();
    }

    /**
     * Requires non-null portals and a valid portalIndex. Web portals (type 1) dismiss the waiting
     * dialog, take their title from the portal and load the URL; all other types fetch native
     * detail.
     */
    private void showCurrentPortal() {
        if (portals.get(portalIndex).getType() == 1) {
            getWaitingDialog().dismiss();

            titleBackText.setText(portals.get(portalIndex).getTitle());

            showWebUrl(portals.get(portalIndex).getUrl());
        } else {
            loadPortalDetail(portals.get(portalIndex).getOrgId(), portals.get(portalIndex).getId());
        }
    }

    /**
     * Shows the native layout, then fetches the detail. On error, refresh stops and a toast is
     * shown, while the sections from the last success stay on screen.
     */
    private void loadPortalDetail(final String orgId, final String id) {
        refreshLayout.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.GONE);

        QDClient.getInstance().getSelfManager().getPortalDetail(orgId, id, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                refreshLayout.finishRefresh();
                portalLoaded = true;

                // Clearing happens only on success and just before rebuilding, so a refresh never
                // duplicates sections and a failed refresh keeps the old ones.
                containerLayout.removeAllViews();
                applyPortalDetail(data);
            }

            @Override
            public void onError(String message) {
                refreshLayout.finishRefresh();
                QDUtil.showToast(context, message);
            }
        });
    }

    /**
     * Replaces portals with the server list. An empty list shows the empty stub and stops the
     * refresh. Otherwise a drop-down arrow is added when there is more than one portal, a saved
     * work id selects the matching portal (case-insensitively), and that portal is shown.
     */
    public void loadPortalList() {
        QDClient.getInstance().getSelfManager().getPortalList(new QDResultCallBack<List<QDPortal>>() {
            @Override
            public void onSuccess(List<QDPortal> data) {
                portals = data;
                if (portals.size() == 0) {
                    refreshLayout.finishRefresh();
                    emptyStub.setVisibility(View.VISIBLE);
                } else {
                    emptyStub.setVisibility(View.GONE);
                    if (portals.size() > 1) {
                        titleBackText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                        titleBackText.setCompoundDrawablePadding(FileUtils.dp(context, 5));
                    }

                    // If no saved id matches, portalIndex keeps its previous value, which is 0 on
                    // the first load.
                    String id = QDSDKConfig.getInstance().getWorkId();
                    if (!TextUtils.isEmpty(id)) {
                        int size = portals.size();
                        for (int i = 0; i < size; i++) {
                            if (portals.get(i).getId().equalsIgnoreCase(id)) {
                                portalIndex = i;
                                break;
                            }
                        }
                    }
                    showCurrentPortal();
                }
            }

            @Override
            public void onError(String message) {
                refreshLayout.finishRefresh();
                QDUtil.showToast(context, message);
            }
        });
    }

    /**
     * Calls autoRefresh on the layout, which starts a refresh; it does not end one.
     */
    public void finishRefresh() {
        refreshLayout.autoRefresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
    }

    /**
     * Replaces "[token]" with the cached token unless its expiry, in milliseconds, is at or before
     * now; in that case a new token is requested first. An expiry of 0 always forces a request.
     * URLs without the placeholder open unchanged.
     */
    private void openUrlWithToken(String url) {
        if (url.contains("[token]")) {
            long expireTime = QDLoginInfo.getInstance().getTokenExpireTime();
            if (expireTime <= System.currentTimeMillis()) requestTokenThenOpen(context, url);
            else {
                String newUrl = url.replace("[token]", QDLoginInfo.getInstance().getToken());
                showWebFragment(newUrl);
            }
        } else showWebFragment(url);
    }

    /**
     * Needs "code" and "name" on the item; any exception is caught and printed, so the app still
     * opens after a failed report.
     */
    private void reportAppVisit(JsonObject item) {
        try {
            String code = item.get("code").getAsString();
            String name = item.get("name").getAsString();
            QDClient.getInstance().getSelfManager().reportAppVisit(code, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only looks up the views here; contentView is the title bar, later used by initTitleBar and
     * as the popup anchor.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work, container, false);
        this.contentView = view.findViewById(R.id.view_title);
        containerLayout = view.findViewById(R.id.ll_container);
        emptyStub = view.findViewById(R.id.view_stub);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        frameLayout = view.findViewById(R.id.frame_layout);
        return view;
    }

    /**
     * Sets up the title bar, starts the first refresh and wires the click handlers. The refresh
     * listener loads the portal list while none is known, and otherwise reloads the current
     * portal.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar(contentView);
        titleBackText.setText(R.string.main_tab_work);
        // Starts with no arrow; loadPortalList adds the drop-down arrow only when more than one
        // portal exists.
        titleBackText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        finishRefresh();

        titleBackText.setOnClickListener(this);
        titleRightIcon.setOnClickListener(this);
        titleRightIcon.setVisibility(View.VISIBLE);
        titleRightIcon.setImageResource(R.mipmap.ic_all_app);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (portals == null || portals.size() == 0) loadPortalList();
                else showCurrentPortal();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 129 is the one used by openAppListActivity; the "info" extra is a JSON
        // array string whose items replace the setting grid's items.
        if (resultCode == Activity.RESULT_OK && requestCode == 129 && data != null) {
            String info = data.getStringExtra("info");
            JsonArray array = QDGson.getGson().fromJson(info, JsonArray.class);
            appAdapter.setItems(array);
        }
    }

    @Override
    public void onClick(View v) {
        // The title opens the portal switcher only when there is more than one portal.
        if (v.getId() == R.id.tv_title_back) {
            if (portals != null && portals.size() > 1) {
                showPortalPopup();
            }
        } else {
            String config = QDLoginInfo.getInstance().getConfig();
            if (!TextUtils.isEmpty(config)) {
                JsonObject obj = QDGson.getGson().fromJson(config, JsonObject.class);
                // "client_ext" holds a JSON string, which is parsed again into its own object.
                if (obj.has("client_ext") && !TextUtils.isEmpty(obj.get("client_ext").getAsString())) {
                    obj = QDGson.getGson().fromJson(obj.get("client_ext").getAsString(), JsonObject.class);
                    // Custom apps are used only when "enable_apps_custom" is 1 and
                    // "apps_custom_url" exists; every other case falls through to the built-in app
                    // list.
                    if (obj.has("enable_apps_custom") && obj.get("enable_apps_custom").getAsInt() == 1) {
                        if (obj.has("apps_custom_url")) {
                            String url = obj.get("apps_custom_url").getAsString();
                            FileUtils.openUrl(context, url);
                            return;
                        }
                    }
                }
            }
            openAppList();
        }
    }

    /**
     * Shows a drop-down list of portals with the current one marked. While it is open the window
     * behind is dimmed to 0.8 alpha, and alpha is restored to 1.0 on dismiss.
     */
    private void showPortalPopup() {
        @SuppressLint("InflateParams")
        View popupView = LayoutInflater.from(context).inflate(R.layout.view_popup_app, null);
        TextView titleTv = popupView.findViewById(R.id.tv_title);
        ListView listView = popupView.findViewById(R.id.lv_list);

        titleTv.setText(getString(R.string.organization_portal, "" + portals.size()));

        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final PortalAdapter adapter = new PortalAdapter(context, portals, portalIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();

                // Tapping the portal already shown only closes the popup, with no reload.
                if (portalIndex == position) return;

                portalIndex = position;
                // Saving the id makes loadPortalList pick this same portal on later loads.
                QDSDKConfig.getInstance().setWorkId(adapter.getItem(portalIndex).getId());
                showCurrentPortal();
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves every touch to the popup's normal handling.
                return false;
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });

        // 点击其他地方消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchored to the title view so the list drops down just below the title bar.
        popupWindow.showAsDropDown(contentView, 0, 0, Gravity.BOTTOM);

        setBackgroundAlpha(0.8f);
    }

    /**
     * 打开应用列表页面
     */
    private void openAppList() {
        openAppListActivity(null);
    }

    /**
     * 打开应用列表页面
     */
    private void openAppListActivity(final JsonObject obj) {
        // Nothing opens while no portal is known, because the intent needs the current portal's
        // org id.
        if (portals == null || portals.size() == 0) return;

        Intent myIntent = new Intent(context, QDAppListActivity.class);
        myIntent.putExtra("orgId", portals.get(portalIndex).getOrgId());

        // Without a section only the org id is sent, with isCustom false. With a section, its
        // "gid" and the "code" of every app in the current setting grid are sent as well.
        if (obj == null) myIntent.putExtra("isCustom", false);
        else {
            myIntent.putExtra("showcaseId", obj.get("gid").getAsString());
            ArrayList<String> customCodeList = new ArrayList<>();
            // appAdapter is set before any setting-section listener can call this, and it always
            // reflects the last setting section built.
            for (JsonElement e : appAdapter.getItems()) {
                customCodeList.add(e.getAsJsonObject().get("code").getAsString());
            }
            myIntent.putStringArrayListExtra("customCodeList", customCodeList);
        }

        // Started with request code 129 so onActivityResult can recognise the reply.
        startActivityForResult(myIntent, 129);
    }

    /**
     * The first call adds the web fragment into frame_layout; later calls reuse it through
     * loadUrl. Both paths pass the URL through toFullUrl.
     */
    private void showWebFragment(String url) {
        if (webFragment == null) {
            webFragment = QDWebFragment.newInstance(FileUtils.toFullUrl(url), "", true, false);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.frame_layout, webFragment);
            transaction.commit();
        } else webFragment.loadUrl(FileUtils.toFullUrl(url));
    }

}
