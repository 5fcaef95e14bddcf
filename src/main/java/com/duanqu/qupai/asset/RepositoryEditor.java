package com.duanqu.qupai.asset;

public interface RepositoryEditor
{
    /**
     * Marked deprecated; it stays only for existing callers, and new code should not add assets
     * this way.
     */
    @Deprecated
    public boolean  addAsset(AssetInfo asset);

    public boolean onAssetUsed(AssetInfo asset);

    public void updatePaster(AssetGroup group);

    /**
     * 更新推荐分类/新分类的推荐贴纸列表
     *
     * @param cid  分类id
     * @param pid  贴纸id
     * @param del  是否删除
     */
    public void updateDIYCategoryRecommendNews(int cid, int pid, boolean del);

}
