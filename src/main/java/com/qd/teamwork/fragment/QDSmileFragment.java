/*
 * Shows one page of a chat emoticon picker in one of three modes given through the arguments. Mode
 * 0 lists the resource images from EmojiTextFormatter with a strip of recent picks and an optional
 * delete key. Mode 1 lists the user's saved stickers from QDEmojiDao behind a leading add cell.
 * Mode 2 lists QDEmotsPathDao entries for parentId, drawn from baseUrl plus each icon. newInstance
 * packs the arguments, onAttach reads them back, onCreateView binds the views, and
 * onActivityCreated loads the lists, attaches SmileAdapter and wires the clicks. Every pick goes
 * to the static EmojiSelector.listener, and long-pressing a sticker opens a popup that reorders or
 * deletes it.
 */
package com.qd.teamwork.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import com.eldanix.base.bean.QDEmoji;
import com.eldanix.base.bean.QDEmotsPath;
import com.eldanix.base.bean.QDExpression;
import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.database.QDEmojiDao;
import com.eldanix.base.database.QDEmotsPathDao;
import com.eldanix.base.database.QDExpressionDao;
import com.eldanix.base.http.QDGson;
import com.qd.teamwork.R;
import com.qd.teamwork.view.QDAdaptiveGridView;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import unnamed.EmojiSelector;
import unnamed.EmojiTextFormatter;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.MultiClickListener;
import unnamed.MultiItemClickListener;
import pl.droidsonroids.gif.GifDrawable;
import com.google.gson.JsonObject;

/**
 * 表情
 */
public class QDSmileFragment extends QDBaseFragment {


    public QDAdaptiveGridView gridView;
    public SmileAdapter adapter;
    public ImageView delImage;
    public LinearLayout container;
    /**
     * One params object shared by every view in the recent strip: 100 by 100 pixels, with its
     * start margin set again each time a view is added.
     */
    public LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(100,100);

    public List<QDEmoji> emojis;
    public List<QDEmotsPath> emotsPaths;
    public Group recentGroup;
    public int mode;
    /**
     * When true, mode 0 hides the delete key and mode 1 long-presses open no popup.
     */
    public boolean haveClose=false;
    public String parentId;
    public String baseUrl;

    /**
     * Passes empty parentId and baseUrl, which only mode 2 reads for display.
     */
    public static QDSmileFragment newInstance(int i,boolean del) {
        return newInstance(i,del,"","");
    }

    public static QDSmileFragment newInstance(int i,boolean del,String parentId,String baseUrl) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", i);
        bundle.putBoolean("isHaveClose", del);
        bundle.putString("parentId",parentId);
        bundle.putString("baseUrl",baseUrl);
        QDSmileFragment fragment = new QDSmileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getArguments is dereferenced directly, so the fragment must be built through newInstance
        // or this throws.
        mode=getArguments().getInt("mode");
        haveClose=getArguments().getBoolean("isHaveClose",false);
        parentId=getArguments().getString("parentId");
        baseUrl=getArguments().getString("baseUrl");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are kept in fields because the adapter and click handlers set up in
        // onActivityCreated read them later.
        View view = inflater.inflate(R.layout.item_chat_smile, container, false);
        gridView =  view.findViewById(R.id.grid_view);
        delImage = view.findViewById(R.id.iv_del);
        this.container =  view.findViewById(R.id.layout_container);
        recentGroup= view.findViewById(R.id.group);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Mode 0 uses 8 columns, shows the delete key unless haveClose, and fills the recent
        // strip; every other mode uses 5 columns with no delete key and no recent strip.
        if(mode==0){
            if(!haveClose){
                delImage.setVisibility(View.VISIBLE);
            }else{
                delImage.setVisibility(View.GONE);
            }
            gridView.setNumColumns(8);
            loadRecentExpressions();
        }else{
            delImage.setVisibility(View.GONE);
            gridView.setNumColumns(5);
            recentGroup.setVisibility(View.GONE);
        }

        // Both lists are loaded in every mode, though the adapter reads only the one for the
        // current mode; with the two-argument factory the path query runs with an empty parentId.
        emojis = QDEmojiDao.getInstance().getAllEmoji();
        emotsPaths=QDEmotsPathDao.getInstance().getPathListByParentId(parentId);
        adapter = new SmileAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                if(EmojiSelector.listener!=null){
                    if(mode==0){
                        // The 16 padding cells past the emoji list select nothing.
                        if(position>=EmojiTextFormatter.getInstance().getEmojiResIds().size()){
                            return;
                        }
                        // After reporting the pick, it is stored with the current time as a
                        // recent-use record; the strip on screen is not redrawn here and shows it
                        // only on the next loadRecentExpressions.
                        EmojiSelector.listener.onEmojiSelected(mode,position,false,"","");

                        QDExpression expression=new QDExpression();
                        expression.setTxt(EmojiTextFormatter.getInstance().getEmojiText(position).toString());
                        expression.setResId(EmojiTextFormatter.getInstance().getEmojiResIds().get(position));
                        expression.setTime(System.currentTimeMillis());
                        QDExpressionDao.getInstance().insertExpression(expression);
                    }else if(mode==1){
                        // Cell 0 is the add cell; it is reported as mode 1 with empty strings and
                        // the receiver decides what to do.
                        if(position==0){
                            EmojiSelector.listener.onEmojiSelected(mode,position,false,"","");
                        }else{
                            // Type 2 stickers keep JSON with "url" and "text" in extData and are
                            // reported as mode 2, in the same shape as mode 2 icons; other
                            // stickers send their path and raw extData.
                            if(adapter.getItem(position).getType()==2){
                                JsonObject jsonObject = QDGson.getGson().fromJson(adapter.getItem(position).getExtData(), JsonObject.class);
                                EmojiSelector.listener.onEmojiSelected(2,position,false,jsonObject.get("url").getAsString(),jsonObject.get("text").getAsString());
                            }else{
                                EmojiSelector.listener.onEmojiSelected(mode,position,false,adapter.getItem(position).getPath(),adapter.getItem(position).getExtData());
                            }
                        }
                    }else if(mode==2){
                        // The full address is baseUrl plus the entry's icon, e.g. baseUrl "a/" and
                        // icon "b.png" give "a/b.png".
                        EmojiSelector.listener.onEmojiSelected(mode,position,false,baseUrl+emotsPaths.get(position).getIcon(),emotsPaths.get(position).getText());
                    }
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {//长按监听
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press so the item click does not also fire;
                // every other case returns false and normal handling goes on.
                if(mode==1){
                    if(position!=0){
                        if(!haveClose){
                            showEmojiPopup(view,adapter.getItem(position));
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        delImage.setOnClickListener(new MultiClickListener() {//删除
            @Override
            public void onMultiClick(View v) {
                if(EmojiSelector.listener!=null){
                    // Position -1 with the delete flag true asks the receiver to delete instead of
                    // insert.
                    EmojiSelector.listener.onEmojiSelected(mode,-1,true,"","");
                }
            }
        });
    }

    /**
     * 加载最近使用表情
     */
    public void loadRecentExpressions() {
        // Asks the DAO for 8 records; a null or empty result hides the strip rather than leaving
        // an empty row.
        List<QDExpression> qdExpressions = QDExpressionDao.getInstance().getLastExpressionList(8);
        if(qdExpressions!=null&&qdExpressions.size()>0){
            recentGroup.setVisibility(View.VISIBLE);
            addRecentExpressions(qdExpressions);
        }else {
            recentGroup.setVisibility(View.GONE);
        }
    }

    /**
     * 加载最近表情
     */
    public final void addRecentExpressions(List<QDExpression> expressions) {
        // Old views are cleared first so repeated loads do not stack copies.
        container.removeAllViews();
        for (QDExpression expression:expressions){
            addExpressionView(expression);
        }

    }

    /**
     * 添加最近表情
     */
    public final void addExpressionView(QDExpression expression) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(layoutParams);
        // Because every strip view shares layoutParams, setting the margin here gives all of them
        // the same 10dp start margin.
        layoutParams.setMarginStart(FileUtils.dp2px(context,10));
        ImageLoader.getInstance().loadResImage(context,expression.getResId(),imageView);
        container.addView(imageView);
        imageView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if(EmojiSelector.listener!=null){
                    // Recent taps send position -1 with the stored text, so the receiver inserts
                    // by text rather than by grid index; the record is then saved again with a
                    // fresh time to keep it recent.
                    EmojiSelector.listener.onEmojiSelected(mode,-1,false,"",expression.getTxt());
                }
                expression.setTime(System.currentTimeMillis());
                QDExpressionDao.getInstance().insertExpression(expression);

            }
        });
    }

    /**
     * Cell count and content depend on mode; in mode 1 every grid position is one more than its
     * list index because cell 0 is the add icon.
     */
    public class SmileAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            if(mode==0){
                // For example 100 emoji give 116 cells; the 16 extra cells load resource 0 in
                // getView.
                return EmojiTextFormatter.getInstance().getEmojiResIds().size()+16;
            }else if(mode==1){
                // A null sticker list still yields the add cell.
                if(emojis==null){
                    return 1;//添加表情图标
                }else{
                    return emojis.size()+1;//添加表情图标
                }

            }else  if(mode==2){
                if(emotsPaths==null){
                    return 0;
                }else{
                    return emotsPaths.size();
                }
            }
            return 0;
        }

        @Override
        public QDEmoji getItem(int position) {
            if(mode==1){
               // Maps grid position to list index position-1, so callers pass only mode 1
               // positions from 1 up; other modes get null.
               return emojis.get(position-1);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // The ImageView is stored as the tag so a recycled cell skips findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_smile, parent, false);
                imageView = convertView.findViewById(R.id.iv_icon);
                convertView.setTag(imageView);
            } else {
                imageView = (ImageView) convertView.getTag();
            }

            if(mode==0){
                if(position<EmojiTextFormatter.getInstance().getEmojiResIds().size()){
                    ImageLoader.getInstance().loadResImage(context,EmojiTextFormatter.getInstance().getEmojiResIds().get(position),imageView);
                }else{
                    ImageLoader.getInstance().loadResImage(context,0,imageView);
                }
            }else if(mode==1){
                if(position==0){
                    ImageLoader.getInstance().loadResImage(context,R.mipmap.ic_chat_add,imageView);
                }else{
                    String extData = emojis.get(position - 1).getExtData();
                    // A sticker with no local path but with extData loads remotely: type 2 from
                    // the JSON "url", others from the QDFileBody url; with a path, type 2 loads it
                    // through loadImage and other types as a local file.
                    if(TextUtils.isEmpty(emojis.get(position-1).getPath())&&!TextUtils.isEmpty(extData)) {
                        if(emojis.get(position - 1).getType()==2){
                            JsonObject jsonObject = QDGson.getGson().fromJson(extData, JsonObject.class);
                            ImageLoader.getInstance().loadImage(context, jsonObject.get("url").getAsString(), imageView);
                        }else{
                            QDFileBody qdFileBody = QDGson.getGson().fromJson(extData, QDFileBody.class);
                            ImageLoader.getInstance().loadImage(context,qdFileBody.getUrl(),imageView);
                        }
                    }else{
                        if(emojis.get(position - 1).getType()==2){
                            ImageLoader.getInstance().loadImage(context,emojis.get(position - 1).getPath(),imageView);
                        }else{
                            ImageLoader.getInstance().loadLocalImage(context,emojis.get(position - 1).getPath(),imageView);
                        }
                    }
                }
            }else if(mode==2){
                String icon = emotsPaths.get(position).getIcon();
                ImageLoader.getInstance().loadImage(context,baseUrl+icon,imageView);
            }
            return convertView;
        }
    }

    /**
     * Re-queries all saved stickers and redraws the grid; the popup's move and delete actions call
     * this so the grid matches the DAO.
     */
    public void reloadEmojis() {
        emojis = QDEmojiDao.getInstance().getAllEmoji();
        adapter.notifyDataSetChanged();
    }

    /**
     * 弹起添加显示框
     */
    public final void showEmojiPopup(final View view,final QDEmoji qdEmoji) {
        //设置contentView
        final String name=qdEmoji.getName();
        // The name captured above is the key for both DAO actions in this popup.
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_smile_window, null);
        ImageView imageView=contentView.findViewById(R.id.iv_img);
        GifImageView ivGif=contentView.findViewById(R.id.iv_gif);
        Group group=contentView.findViewById(R.id.group);
        TextView tvtMoveToFront= contentView.findViewById(R.id.tv_move_to_front);
        TextView tvDel= contentView.findViewById(R.id.tv_del);
        TextView tvSureDel=contentView.findViewById(R.id.tv_sure_del);
        // Preview choice: type 2 JSON url; other extData as QDFileBody, drawn as a gif when the
        // file name ends in "gif"; otherwise the local path, with a gif decoded into the
        // GifImageView and the plain ImageView hidden, or the reverse.
        if(!TextUtils.isEmpty(qdEmoji.getExtData())&&qdEmoji.getType()==2){
            JsonObject jsonObject = QDGson.getGson().fromJson(qdEmoji.getExtData(), JsonObject.class);
            ImageLoader.getInstance().loadImage(context,jsonObject.get("url").getAsString(),imageView);
        }else if(!TextUtils.isEmpty(qdEmoji.getExtData())){
            QDFileBody qdFileBody = QDGson.getGson().fromJson(qdEmoji.getExtData(), QDFileBody.class);
            if(qdFileBody.getName().toLowerCase().endsWith("gif")){
                ImageLoader.getInstance().loadGifImage(context,qdFileBody.getUrl(),imageView);
            }else{
                ImageLoader.getInstance().loadImage(context,qdFileBody.getUrl(),imageView);
            }
        }else{
            String path=qdEmoji.getPath();
            if(path.toLowerCase().endsWith("gif")){
                imageView.setVisibility(View.GONE);
                try {
                    ivGif.setImageDrawable(new GifDrawable(path));
                } catch (IOException e) {
                    // If the gif file cannot be decoded, the gif view shows a grey background
                    // instead.
                    ivGif.setBackgroundColor(Color.parseColor("#EEEEEE"));
                    e.printStackTrace();
                }
            }else{
                ivGif.setVisibility(View.GONE);
                ImageLoader.getInstance().loadLocalImage(context,path,imageView);
            }
        }
        // Created focusable, so it takes input while shown.
        final PopupWindow popupWindow=new PopupWindow(contentView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setTouchable(true);
        // The interceptor returns false, so touches go on to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //设置背景图
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置popwindow大小
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED gives the popup's natural size before it is shown, which the
        // placement below needs.
        final int measuredHeight = contentView.getMeasuredHeight();
        final int measuredWidth = contentView.getMeasuredWidth();
        //展示popwindow
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Centres the popup above the cell with a 10 pixel gap: a cell at x 200 and y 800, width
        // 100, with a popup 300 wide and 150 high, gives x 200+50-150 = 100 and y 800-150-10 =
        // 640.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0]+view.getWidth()/2 - measuredWidth / 2, location[1] - measuredHeight-10);
        tvtMoveToFront.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Updates the sticker's time by name and reloads; its new place comes from the
                // ordering of getAllEmoji.
                QDEmojiDao.getInstance().updateEmojiTime(name);
                reloadEmojis();
                popupWindow.dismiss();
            }
        });
        tvDel.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Deleting takes two taps: the first hides the option group and reveals the
                // confirm button.
                group.setVisibility(View.GONE);
                tvSureDel.setVisibility(View.VISIBLE);
            }
        });
        tvSureDel.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The confirmed delete removes the sticker by name, reloads the grid and closes
                // the popup.
                QDEmojiDao.getInstance().deleteEmoji(name);
                reloadEmojis();
                popupWindow.dismiss();
            }
        });
    }
}
