// Stands in for MZBannerView's MZHolderCreator (com.zhouwei.mzbanner).
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {

    VH createViewHolder();
}
