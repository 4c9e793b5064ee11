/*
 * Fixed three-entry menu adapter: each row shows the title and icon at the same index of two
 * parallel arrays. A tap is passed on as the row position to the listener set through
 * setOnItemClick, if one is set.
 */
package com.sk.weichat.ui.mine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;

public class MineRecyclerView extends RecyclerView.Adapter {


    OnItemClick onItemClick;

    private Context context;
    /**
     * Index-aligned with titles; both arrays must keep at least as many entries as getItemCount
     * returns.
     */
    private int[] pictures= new int[]{R.mipmap.name_main_mine,R.mipmap.self_main_mine,R.mipmap.ts_main_mine};
    private String[] titles=new String[]{"实名认证","账户安全","投诉建议"};

    public  MineRecyclerView(Context context){
        this.context=context;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recycler_mine,parent,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyHolder){
            MyHolder myHolder=(MyHolder)holder;
            myHolder.tv.setText(titles[position]);
            myHolder.iv.setImageResource(pictures[position]);

            // The listener is read at tap time, so one set after binding still receives clicks;
            // position is the value captured when the row was bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null){
                        onItemClick.onItemClick(position);
                    }
                }
            });

        }
    }

    public void setOnItemClick(OnItemClick onItemClick){
        this.onItemClick=onItemClick;
    }

    @Override
    public int getItemCount() {
        // Hard-coded row count; a value larger than the arrays would throw
        // ArrayIndexOutOfBoundsException in onBindViewHolder.
        return 3;
    }

    private class MyHolder extends RecyclerView.ViewHolder{

        private final ImageView iv;
        private final TextView tv;

        public MyHolder(View itemView) {
            super(itemView);
            iv=itemView.findViewById(R.id.item_mine_image);
            tv=itemView.findViewById(R.id.item_mine_tv);
        }
    }

    /**
     * Package-private, so only code in this package can implement it and pass it to
     * setOnItemClick.
     */
    interface  OnItemClick{
        void onItemClick(int position);
    }
}
