/*
 * Lists tabs for a management screen as rows of two kinds: title rows, whose entity has an empty
 * id, and tab rows. A title row named with the str_addable string splits the list. Tabs before it
 * have status 1 and tabs after it have status 0; the action button or a drag moves a tab across
 * that split and keeps the statuses in step. Every change ends in notifyDataSetChanged. The
 * context saved when views are created is used later to start the edit screen and to find the
 * split.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.bean.QDTabEntity;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDTabAddOrModifyActivity;

import java.util.List;

public class TabListAdapter extends RecyclerView.Adapter<BaseViewHolder> implements DragCallback<BaseViewHolder> {
    private List<QDTabEntity> tabs;
    private Context context;

    public TabListAdapter() {
        setHasStableIds(true);
    }

    public List<QDTabEntity> getTabList() {
        return tabs;
    }

    public void setTabs(List<QDTabEntity> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the slot, not the tab; each change here rebinds
        // all rows anyway.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions count as titles, so the neighbour checks in onBindViewHolder
        // treat both ends of the list like title rows.
        if (position < 0 || position >= getItemCount()) {
            return 0;
        }
        QDTabEntity tabEntity = tabs.get(position);
        if (TextUtils.isEmpty(tabEntity.getId())) {// title
            return 0;
        }
        return 1;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        this.context = parent.getContext();
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab_title, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab_manage_list, parent, false);
        }
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final QDTabEntity entity = tabs.get(position);

        final TabViewHolder tabViewHolder = (TabViewHolder) holder;
        if (getItemViewType(position) == 0) {// title
            tabViewHolder.titleView.setText(entity.getName());
        } else {
            tabViewHolder.nameText.setText(entity.getName());
            String id = entity.getId();
            // The all, unread and top tabs cannot be removed or edited, so their buttons are
            // disabled and hidden.
            if (TextUtils.equals("all", id) || TextUtils.equals("unread", id) || TextUtils.equals("top", id)) {// 不可删除
                tabViewHolder.actionButton.setImageResource(R.mipmap.ic_tab_remove_unfocus);
                tabViewHolder.actionButton.setEnabled(false);
                tabViewHolder.actionContainer.setVisibility(View.GONE);
                tabViewHolder.editButton.setVisibility(View.GONE);
            } else {// 可删除
                tabViewHolder.actionButton.setEnabled(true);
                tabViewHolder.actionContainer.setVisibility(View.VISIBLE);
                tabViewHolder.editButton.setVisibility(View.VISIBLE);

                if (entity.getStatus() == 1) {
                    tabViewHolder.actionButton.setImageResource(R.mipmap.ic_tab_remove);
                } else {
                    tabViewHolder.actionButton.setImageResource(R.mipmap.ic_tab_add);
                }

                if (TextUtils.equals("at", id) || TextUtils.equals("unread", id) || TextUtils.equals("user", id)
                        || TextUtils.equals("group", id) || TextUtils.equals("app", id) || TextUtils.equals("disturb", id)) {// 不可编辑
                    tabViewHolder.editButton.setImageResource(R.mipmap.ic_tab_edit_unfocus);
                    tabViewHolder.editButton.setEnabled(false);
                } else {
                    tabViewHolder.editButton.setEnabled(true);
                    tabViewHolder.editButton.setImageResource(R.mipmap.ic_tab_edit);
                }
            }

            // Rounded corners follow the row's place in its section. In [title, all, unread,
            // title], row 1 gets a rounded top and a divider, and row 2 gets a rounded bottom and
            // no divider. A tab alone between two titles is rounded all round.
            if (getItemViewType(position - 1) == 0) {// 第一个
                // position is always below getItemCount here, so the end of the list is found
                // through getItemViewType returning 0 for position + 1.
                if (position == getItemCount() || getItemViewType(position + 1) == 0) {// 最后一个
                    tabViewHolder.backgroundView.setBackgroundResource(R.drawable.bg_white_round_8dp);
                    tabViewHolder.dividerView.setVisibility(View.GONE);
                } else {
                    tabViewHolder.backgroundView.setBackgroundResource(R.drawable.bg_white_top_left_and_right_round_8dp);
                    tabViewHolder.dividerView.setVisibility(View.VISIBLE);
                }
            } else {
                if (position == getItemCount() || getItemViewType(position + 1) == 0) {// 最后一个
                    tabViewHolder.backgroundView.setBackgroundResource(R.drawable.bg_white_bottom_left_and_right_round_8dp);
                    tabViewHolder.dividerView.setVisibility(View.GONE);
                } else {
                    tabViewHolder.backgroundView.setBackgroundColor(Color.WHITE);
                    tabViewHolder.dividerView.setVisibility(View.VISIBLE);
                }

            }


            tabViewHolder.editButton.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    Intent intent = new Intent(context, QDTabAddOrModifyActivity.class);
                    intent.putExtra("contactId", id);
                    context.startActivity(intent);
                }
            });

            // position and entity are the ones from this bind; notifyDataSetChanged at the end
            // rebinds every row, so the next click sees current positions.
            tabViewHolder.actionButton.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // Removing a shown tab sends it to the end of the list, the last addable slot.
                    // Adding a tab first takes it out, then inserts it at the addable title's
                    // index, which puts it just before that title as the last shown tab.
                    if (entity.getStatus() == 1) {
                        entity.setStatus(0);

                        tabs.remove(position);
                        tabs.add(entity);
                    } else {
                        entity.setStatus(1);

                        tabs.remove(position);
                        tabs.add(findAddablePosition(), entity);
                    }

                    notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Tests whether a point in the parent's coordinates falls inside the view's laid-out box
     * shifted by its translation, edges included. Translations are rounded by adding 0.5 before
     * truncating, so 2.6 becomes 3.
     */
    public static boolean isPointInView(View view, int x, int y) {
        int viewXY[] = new int[]{
                (int) (view.getTranslationX() + 0.5f),
                (int) (view.getTranslationY() + 0.5f)
        };
        int left = viewXY[0] + view.getLeft();
        int right = viewXY[0] + view.getRight();
        int top = viewXY[1] + view.getTop();
        int bottom = viewXY[1] + view.getBottom();
        return x >= left && x <= right && y >= top && y <= bottom;

    }

    @Override
    public void onItemSelected(int position) {
        notifyDataSetChanged();
    }

    @Override
    public void onDragReleased(int releaseFromPosition, int releaseToPosition, boolean cancelled) {
        notifyDataSetChanged();
    }

    @Override
    public boolean canStartDrag(BaseViewHolder holder, int position, int x, int y) {
        // Title rows and row 1 never start a drag; other rows start one only when the touch point
        // lies inside actionContainer.
        if (getItemViewType(position) == 0 || position == 1) {
            return false;
        }
        TabViewHolder tabholder = (TabViewHolder) holder;
        return isPointInView(tabholder.actionContainer, x, y);
    }


    @Override
    public DragRange onStartDrag(BaseViewHolder holder, int position) {
        return null;
    }

    @Override
    public boolean canMove(int fromPos, int targetPos) {
        return true;
    }

    @Override
    public void onMove(int fromPos, int targetPos) {
        if (fromPos == targetPos) {
            return;
        }
        // Moves onto positions 0 to 3 are ignored, so no dragged row can land among the first
        // four.
        if (targetPos == 0 || targetPos == 3 || targetPos == 1 || targetPos == 2) {
            return;
        }

        QDTabEntity item = tabs.remove(fromPos);
        tabs.add(targetPos, item);

        // Statuses are recomputed from the addable title's new index, so dragging a tab past it
        // switches the tab between shown and addable.
        updateTabStatuses();
    }

    private void updateTabStatuses() {
        int addablePosition = findAddablePosition();
        int length = tabs.size();
        for (int i = 0; i < length; i++) {
            // Example: with the addable title at index 5, rows 0 to 4 get status 1 and rows from 5
            // on get 0, title rows included. With no such title the index is -1 and every row gets
            // 0.
            if (i < addablePosition) {
                tabs.get(i).setStatus(1);
            } else {
                tabs.get(i).setStatus(0);
            }
        }
    }

    private int findAddablePosition() {
        int length = tabs.size();
        for (int i = 0; i < length; i++) {
            QDTabEntity e = tabs.get(i);
            // Needs context, which is set only in onCreateViewHolder, so this must not run before
            // the first view is created.
            if (TextUtils.isEmpty(e.getId()) && TextUtils.equals(e.getName(), context.getString(R.string.str_addable))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        if (tabs == null) {
            return 0;
        }
        return tabs.size();
    }
}
