/*
 * Shows the user's current level and a two-column grid of levels, both taken from one POST to
 * LEVEL_LIST. onCreate runs initView before initData, so the grid and its adapter exist before the
 * response fills list. In the response, myTalent's levelCode picks the header image and its
 * levelName fills the header text, and the sysTalents items become the grid rows. The adapter has
 * no list of its own and reads the activity's list directly.
 */
package com.sk.weichat.ui.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVipActivity extends BaseActivity {
    /**
     * Grid rows read by the adapter. They are appended on each response and never cleared, and
     * only the single request from onCreate fills them.
     */
    private List<JSONObject> list = new ArrayList<>();
    private List<JSONObject> listLevel = new ArrayList<>();
    private RecyclerView recyclerLevel;
    private MyRecyclerAdapter adapter;
    private ImageView ivLevelName;
    private TextView tvLevelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vip);
        initView();
        initData();
    }

    private void initData() {
        HashMap<String, String> mHasMap = new HashMap<>();
        mHasMap.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.post().url(coreManager.getConfig().LEVEL_LIST)
                .params(mHasMap)
                .build()
                .execute(new BaseCallback<String>(String.class) {


                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        // A response without data leaves the header and grid as they were
                        // inflated.
                        if (result.getData() == null) return;
                        try {
                            JSONObject object = new JSONObject(result.getData());
                            // If myTalent or sysTalents is missing, get throws a JSONException, which
                            // is caught below, so the rest is not shown.
                            JSONObject jsonObject = object.getJSONObject("myTalent");
                            String levelCode = jsonObject.optString("levelCode");
                            // Codes 0000 and 1001 to 4001 map to the normal-user image and level
                            // images 1 to 4. Any other code, such as 5001 or an empty string, also
                            // gets the level-4 image.
                            if ("0000".equals(levelCode)) {
                                ivLevelName.setImageResource(R.drawable.pic_normal_user);
                            } else if ("1001".equals(levelCode)) {
                                ivLevelName.setImageResource(R.drawable.pic_vip_level1);
                            } else if ("2001".equals(levelCode)) {
                                ivLevelName.setImageResource(R.drawable.pic_vip_level2);
                            } else if ("3001".equals(levelCode)) {
                                ivLevelName.setImageResource(R.drawable.pic_vip_level3);
                            } else if ("4001".equals(levelCode)) {
                                ivLevelName.setImageResource(R.drawable.pic_vip_level4);
                            } else {
                                ivLevelName.setImageResource(R.drawable.pic_vip_level4);
                            }
                            String levelName = jsonObject.optString("levelName");
                            tvLevelName.setText(levelName);
                            // Each sysTalents element is added as a grid row in server order,
                            // followed by one full refresh of the grid.
                            JSONArray array = object.getJSONArray("sysTalents");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject1 = array.optJSONObject(i);
                                list.add(jsonObject1);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures are ignored, so the header and grid stay empty and no message is
                    // shown.
                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    private void initView() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerLevel = findViewById(R.id.recyclerLevel);
        ivLevelName = findViewById(R.id.ivLevelName);
        tvLevelName = findViewById(R.id.tvLevelName);
        // Two columns, so for example five levels lay out as rows of 2, 2 and 1.
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        recyclerLevel.setLayoutManager(layoutManager);
        if (null == adapter) {
            adapter = new MyRecyclerAdapter();
            recyclerLevel.setAdapter(adapter);
        }
    }

    /**
     * Reads the outer activity's list instead of holding a copy, so a notifyDataSetChanged after
     * appending is enough to show new rows.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_level_layout, parent, false);
            return new MainViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
            JSONObject object = list.get(position);
            String levelName = object.optString("levelName");
            String levelCode = object.optString("levelCode");
            holder.tvLevelName.setText(levelName);
            // Same code-to-image mapping as the header, including the level-4 fallback for unknown
            // codes.
            if ("0000".equals(levelCode)) {
                holder.ivImage.setImageResource(R.drawable.pic_normal_user);
            } else if ("1001".equals(levelCode)) {
                holder.ivImage.setImageResource(R.drawable.pic_vip_level1);
            } else if ("2001".equals(levelCode)) {
                holder.ivImage.setImageResource(R.drawable.pic_vip_level2);
            } else if ("3001".equals(levelCode)) {
                holder.ivImage.setImageResource(R.drawable.pic_vip_level3);
            } else if ("4001".equals(levelCode)) {
                holder.ivImage.setImageResource(R.drawable.pic_vip_level4);
            } else {
                holder.ivImage.setImageResource(R.drawable.pic_vip_level4);
            }
        }

        @Override
        public int getItemCount() {
            // The list field is initialised where it is declared and never reassigned in the code
            // shown, so this returns its size.
            return null == list ? 0 : list.size();
        }

        public class MainViewHolder extends RecyclerView.ViewHolder {

            private final ImageView ivImage;
            private final TextView tvLevelName;

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                ivImage = itemView.findViewById(R.id.ivLevel);
                tvLevelName = itemView.findViewById(R.id.tvLevel);
            }
        }
    }
}
