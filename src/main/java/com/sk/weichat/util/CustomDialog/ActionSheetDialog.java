/*
 * Builds a bottom sheet of menu rows, with an optional title above the rows and a cancel view
 * below them. onCreateView assembles a vertical stack of title, divider line, list and cancel
 * view. setUiBeforShow then styles those views from the fields, binds an adapter and wires the
 * clicks, so onCreateView must have run first. Rows come from a caller's adapter or, when none is
 * given, from the inner adapter, which reads contents and puts a right-hand icon on the row at
 * mNormalSelect. The chained setters only store values that those two steps read later.
 */
package com.sk.weichat.util.CustomDialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.util.DisplayUtil;

import java.util.ArrayList;

/**
 * iphone风格Dialog
 */
public class ActionSheetDialog extends BottomBaseDialog {
    /**
     * Radius in dp shared by the title, list, cancel view and row backgrounds; it is converted
     * with dp2px each time it is used.
     */
    private float cornerRadius_DP = 5f;                                   //背景框圆弧半径
    private int titleBgColor = Color.parseColor("#FFFFFF");          //标题背景色
    private String title = "提示";                                       //标题
    private float titleHeight = 48;                               //标题高度
    private int titleTextColor = Color.parseColor("#000000");        //标题字体颜色
    private float titleTextSize_SP = 17.5f;                               //标题字体大小
    private int lvBgColor = Color.parseColor("#FFFFFF");             //ListView背景色
    private int dividerColor = Color.parseColor("#EFF3FD");          //分割线颜色
    private float dividerHeight_DP = 0.6f;                                //分割线高度
    private int itemPressColor = Color.parseColor("#EFF3FD");        //按下时背景色
    private int itemTextColor = Color.parseColor("#2B3346");         //item字体颜色
    private float itemTextSize_SP = 16f;                                  //item字体大小
    private float itemHeight_DP = 50f;                                    //item高度
    private boolean isTitleShow = true;                                 //是否显示标题
    private boolean isCancelShow = true;                                 //是否显示取消按钮

    /**
     * Created in onCreateView and configured in setUiBeforShow; they stay null until onCreateView
     * has run.
     */
    private TextView tv_title;
    private View v_line_title;
    private ListView lv;
    private TextView tv_cancel;
    private LayoutAnimationController lac;

    private BaseAdapter adapter;
    /**
     * Read only by the inner adapter; when a custom adapter is passed in, this list stays empty.
     */
    private ArrayList<DialogMenuItem> contents = new ArrayList<DialogMenuItem>();

    /**保存的普通条目的选中*/
    private int mNormalSelect = 0;

    private OnOperItemClickL onOperItemClickL;
    /**
     * Chooses the list height: 0 (always the case unless the four-argument String[] constructor
     * sets it) lets the list wrap its rows, and any other value fixes the list at 60% of the
     * screen height.
     */
    private int which;

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        this.onOperItemClickL = onOperItemClickL;
    }

    /**
     * Uses the caller's adapter as given, so the row styling and selection icon of the inner
     * adapter do not apply.
     */
    public ActionSheetDialog(Context context, BaseAdapter adapter, View animateView) {
        super(context, animateView);
        this.adapter = adapter;
        init();
    }

    /**
     * Copies the items into the dialog's own list, so adding to or removing from the caller's list
     * later does not change the dialog.
     */
    public ActionSheetDialog(Context context, ArrayList<DialogMenuItem> contents, View animateView) {
        super(context, animateView);
        this.contents.addAll(contents);
        init();
    }

    /**
     * Each string becomes a DialogMenuItem with 0 as its second argument; a nonzero which switches
     * the list to the fixed-height layout.
     */
    public ActionSheetDialog(Context context, String[] contents, View animateView, int which) {
        super(context, animateView);
        this.contents = new ArrayList<>();
        this.which = which;
        for (String str : contents) {
            this.contents.add(new DialogMenuItem(str, 0));
        }
        init();
    }

    /**
     * Same as the four-argument form with which left at 0, so the list wraps its content.
     */
    public ActionSheetDialog(Context context, String[] contents, View animateView) {
        super(context, animateView);
        this.contents = new ArrayList<>();
        for (String str : contents) {
            this.contents.add(new DialogMenuItem(str, 0));
        }
        init();
    }

    private void init() {
        //设置屏幕分辨率分宽度【重点】
        widthScale(1);
    }

    /**
     * Views are added in their top-to-bottom screen order: title, divider, list, cancel. Only size
     * and spacing are set here; text, colors and backgrounds come later in setUiBeforShow.
     */
    @Override
    public View onCreateView() {
        //设置最外层布局(自定义)
        LinearLayout ll_container = new LinearLayout(context);
        ll_container.setOrientation(LinearLayout.VERTICAL);
        ll_container.setBackgroundColor(Color.TRANSPARENT);

        tv_title = new TextView(context);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setPadding(dp2px(10), dp2px(5), dp2px(10), dp2px(5));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp2px(20);
        ll_container.addView(tv_title, params);

        //设置标题下的分割线View
        v_line_title = new View(context);
        ll_container.addView(v_line_title);

        //设置ListView
        lv = new ListView(context);
        // Example: which 1 on a screen 2000 px tall gives 2000 * 60 / 100 = 1200 px. Multiplying
        // before dividing keeps integer precision. With weight 1 in both branches, the list also
        // takes any spare height in the container.
        if (which == 0) {
            lv.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        } else {
            lv.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.getScreenHeight(context) * 60 / 100, 1));
        }

        // A transparent cache hint and selector hide the list's own highlight, so the press
        // state comes only from each row's background.
        lv.setCacheColorHint(Color.TRANSPARENT);
        lv.setFadingEdgeLength(0);
        lv.setVerticalScrollBarEnabled(false);
        lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ll_container.addView(lv);

        //设置取消按钮TextView
        tv_cancel = new TextView(context);
        tv_cancel.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 5dp top margin separates the cancel view from the list above it.
        params2.topMargin = dp2px(5);
        tv_cancel.setLayoutParams(params2);
        ll_container.addView(tv_cancel);
        return ll_container;
    }

    /**
     * Dereferences the views built in onCreateView, so calling it before them would fail on null
     * fields. Each call rebuilds backgrounds, the adapter binding and listeners from the current
     * field values.
     */
    @Override
    public void setUiBeforShow() {
        float cornerRadius = dp2px(cornerRadius_DP);
        //初始化标题tv_title
        tv_title.setHeight(dp2px(titleHeight));
        // The title takes the radius in the first four slots and zeros in the last four. When the
        // title shows, the list below takes the opposite split, so the two pieces share the
        // rounding between them.
        tv_title.setBackgroundDrawable(CornerUtils.cornerDrawable(titleBgColor, new float[]{
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                0, 0, 0, 0}));
        tv_title.setText(title);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize_SP);
        tv_title.setTextColor(titleTextColor);
        // Title and divider hide together, and the list background and row selectors switch to
        // their untitled forms, so isTitleShow must be set before this method and getView read it.
        tv_title.setVisibility(isTitleShow ? View.VISIBLE : View.GONE);

        //初始化分割线v_line_title
        v_line_title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(dividerHeight_DP)));
        v_line_title.setBackgroundColor(context.getResources().getColor(R.color.chat_bg));
        v_line_title.setVisibility(isTitleShow ? View.VISIBLE : View.GONE);

        //初始化取消按钮tv_cancel
        tv_cancel.setHeight(dp2px(itemHeight_DP));
        tv_cancel.setText(getContext().getResources().getString(R.string.cancel));
        tv_cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize_SP);
        // GONE rather than INVISIBLE, so a hidden cancel view takes no space in the container.
        tv_cancel.setVisibility(isCancelShow ? View.VISIBLE : View.GONE);


        tv_cancel.setTextColor(context.getResources().getColor(R.color.tab_text_color));
        // Only the press color of the cancel view comes from a field (itemPressColor); its idle
        // color and text color come from resources.
        tv_cancel.setBackgroundDrawable(CornerUtils.listItemSelector(cornerRadius, context.getResources().getColor(R.color.white), itemPressColor, 1, 0));
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling onOperItemClickL.
                ActionSheetDialog.this.dismiss();
            }
        });

        //初始化ListView lv
        lv.setDivider(new ColorDrawable(context.getResources().getColor(R.color.chat_bg)));
        lv.setDividerHeight(dp2px(dividerHeight_DP));
        //设置背景
        if (isTitleShow) {
            lv.setBackgroundDrawable(CornerUtils.cornerDrawable(context.getResources().getColor(R.color.white), new float[]{
                    0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius}));
        } else {

            // With no title above it, the list uses the single-radius overload instead of the
            // split radius array.
            lv.setBackgroundDrawable(CornerUtils.cornerDrawable(context.getResources().getColor(R.color.white), cornerRadius));
        }
        // The inner adapter is created only when the constructor received none, and it is reused
        // on later calls because the field then stays non-null.
        if (adapter == null) {
            adapter = new ListDialogAdapter();
        }
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A row tap only forwards to the listener when one is set; it does not dismiss the
                // dialog, so the listener must close it if that is wanted.
                if (onOperItemClickL != null) {
                    onOperItemClickL.onOperItemClick(parent, v, position, id);
                }
            }
        });
        // lac stays null unless layoutAnimation was called.
        lv.setLayoutAnimation(lac);
    }

    //set and get-----------------------------------------------------------------------
    public ActionSheetDialog titleBgColor(int titleBgColor) {
        this.titleBgColor = titleBgColor;
        return this;
    }

    public ActionSheetDialog title(String title) {
        this.title = title;
        return this;
    }

    public ActionSheetDialog titleHeight(float titleHeight) {
        this.titleHeight = titleHeight;
        return this;
    }

    public ActionSheetDialog titleTextSize_SP(float titleTextSize_SP) {
        this.titleTextSize_SP = titleTextSize_SP;
        return this;
    }

    public ActionSheetDialog titleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
        return this;
    }

    /**
     * Zero-based row that shows the right-hand icon; a value outside 0 to size minus 1, such as
     * -1, leaves every icon hidden.
     */
    public ActionSheetDialog NormalSelect(int select) {
        this.mNormalSelect = select;
        return this;
    }

    public ActionSheetDialog isTitleShow(boolean isTitleShow) {
        this.isTitleShow = isTitleShow;
        return this;
    }

    public ActionSheetDialog isCancelShow(boolean isCancelShow) {
        this.isCancelShow = isCancelShow;
        return this;
    }

    public ActionSheetDialog lvBgColor(int lvBgColor) {
        this.lvBgColor = lvBgColor;
        return this;
    }

    public ActionSheetDialog cornerRadius(float cornerRadius_DP) {
        this.cornerRadius_DP = cornerRadius_DP;
        return this;
    }

    public ActionSheetDialog dividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    public ActionSheetDialog dividerHeight(float dividerHeight_DP) {
        this.dividerHeight_DP = dividerHeight_DP;
        return this;
    }

    public ActionSheetDialog itemPressColor(int itemPressColor) {
        this.itemPressColor = itemPressColor;
        return this;
    }

    public ActionSheetDialog itemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
        return this;
    }

    public ActionSheetDialog itemTextSize(float itemTextSize_SP) {
        this.itemTextSize_SP = itemTextSize_SP;
        return this;
    }

    public ActionSheetDialog itemHeight(float itemHeight_DP) {
        this.itemHeight_DP = itemHeight_DP;
        return this;
    }

    public ActionSheetDialog layoutAnimation(LayoutAnimationController lac) {
        this.lac = lac;
        return this;
    }


    /**
     * Caches a row's views in that row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView text;
        ImageView icon;
        RelativeLayout relative;

    }


    /**
     * Serves contents in order; each row's id is its position.
     */
    class ListDialogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DialogMenuItem item = contents.get(position);
            ViewHolder viewHolder;
            // Inflates a row only when ListView offers no recycled view; otherwise the holder is
            // read back from the tag set here.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.list_sheet_dialog_item, null);
                viewHolder.text = (TextView) convertView.findViewById(R.id.text_limit);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.image_right);
                viewHolder.relative = (RelativeLayout) convertView.findViewById(R.id.relative);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //选中条目显示右侧图标
            if (mNormalSelect == position) {
                viewHolder.text.setTextColor(context.getResources().getColor(
                        R.color.tab_text_unselect_color));
                viewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.text.setTextColor(context.getResources().getColor(
                        R.color.tab_text_unselect_color));
                // INVISIBLE rather than GONE keeps the icon's space, so the text lines up the same
                // way in every row.
                viewHolder.icon.setVisibility(View.INVISIBLE);
            }
            //将数据装填到布局中
            viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize_SP);
            viewHolder.text.setHeight(dp2px(itemHeight_DP));
            viewHolder.text.setText(item.operName);
            float cornerRadius = dp2px(cornerRadius_DP);
            // With a title, only the last row is flagged: for 3 items, position 2 passes true and
            // positions 0 and 1 pass false. Without a title, the selector gets both size and
            // position, so it can tell where in the list the row sits.
            if (isTitleShow) {
                viewHolder.relative.setBackgroundDrawable(
                        CornerUtils.listItemSelector(cornerRadius, Color.TRANSPARENT, itemPressColor, position == (contents.size() - 1))
                );
            } else {
                viewHolder.relative.setBackgroundDrawable(
                        CornerUtils.listItemSelector(cornerRadius, Color.TRANSPARENT, itemPressColor, contents.size(), position)
                );
            }
            return convertView;
        }

    }
}
