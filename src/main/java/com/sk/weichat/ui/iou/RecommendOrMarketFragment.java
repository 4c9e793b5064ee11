/*
 * Lists apps of one category by name; tapping a row opens AuthorizeDialog with that app's tag. The
 * category comes from the typeId argument, which newInstance stores. getApps fetches APP_TYPE and
 * parses the data string as a JSON array of categories. For each matching category it appends
 * every app's tag to tags and its name to the adapter.
 */
package com.sk.weichat.ui.iou;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.view.AuthorizeDialog;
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

/**
 * 首页面板的一个分类页，列出该分类的应用，点击后申请授权打开；typeId 为 "0" 时是推荐，列出所有分类的应用
 */
public class RecommendOrMarketFragment extends EasyFragment {
    private ArrayAdapter<String> adapter;
    private List<String> tags = new ArrayList<>();

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean createView) {
        // Returns when createView is false, so setup and the fetch run only when it is true, and
        // rows are not appended a second time.
        if (!createView) {
            return;
        }
        ListView listView = findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> AuthorizeDialog.createDialog(getActivity(), tags.get(position)));
        getApps(getArguments().getString("typeId"));
    }

    private void getApps(final String typeId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().APP_TYPE)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        try {
                            JSONArray types = new JSONArray(result.getData());
                            for (int i = 0; i < types.length(); i++) {
                                JSONObject type = types.optJSONObject(i);
                                // A typeId of 0 keeps every category; any other typeId keeps only
                                // categories whose dictKey equals it. Example: typeId 3 against
                                // dictKeys 1, 3 and 5 keeps just the second.
                                if (!"0".equals(typeId) && !typeId.equals(type.optString("dictKey"))) {
                                    continue;
                                }
                                JSONArray apps = type.optJSONArray("apps");
                                // The null check skips a category that has no apps array.
                                for (int j = 0; apps != null && j < apps.length(); j++) {
                                    // Each app adds its tag and its name together, so tags stays
                                    // aligned with adapter rows and a clicked position finds the
                                    // right tag.
                                    tags.add(apps.optJSONObject(j).optString("tag"));
                                    adapter.add(apps.optJSONObject(j).optString("name"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    /**
     * Creates a separate fragment carrying typeId and from as arguments; the instance it is called
     * on is not changed.
     */
    public RecommendOrMarketFragment newInstance(String typeId, String from) {
        Bundle args = new Bundle();
        args.putString("typeId", typeId);
        args.putString("from", from);
        RecommendOrMarketFragment fragment = new RecommendOrMarketFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
