/*
 * Mutable data holder for one listed item: paging and ordering values, prices, fees and coupon
 * details, product and shop data, video links and counters, nested share info and a list of
 * operations. Every field is read and written through a plain getter and setter with no checks or
 * derived values, so any parsing, unit conversion or consistency between fields is left to the
 * code that fills or reads it. Numeric fields start at 0 and reference fields at null until set.
 */
package com.belrovik.app.model;

import java.util.List;

public class VideoModel {
    /**
     * Paging and ordering values sit on the same object as the item fields and default to 0 when
     * unset.
     */
    private int cat;
    private int order;
    private int pageNo;
    private int pageSize;
    private String recommendText;
    /**
     * The nine fee fields form three groups (penyou, common, updated), each with return, subsidy
     * and base variants; all are plain ints, and no sum or relation between them is computed or
     * enforced here.
     */
    private int penyouReturnFee;
    private int penyouReturnSubsidyFee;
    private int penyouBaseReturnFee;
    private int commonReturnFee;
    private int commonReturnSubsidyFee;
    private int commonBaseReturnFee;
    private int updatedReturnFee;
    private int updatedReturnSubsidyFee;
    private int updatedBaseReturnFee;
    /**
     * Prices are whole ints; no conversion, rounding or check that the final price is below the
     * origin price happens here.
     */
    private int originPrice;
    private int finalPrice;
    private String primaryImage;
    private String title;
    private String guideArticle;
    private String shortTitle;
    private String goodsId;
    private int sales;
    private String id;
    /**
     * The coupon fee is an int, while the coupon id and dates are strings.
     */
    private int couponFee;
    /**
     * Coupon dates are raw strings, so no parsing and no start-before-end check happens here.
     */
    private String couponStartDate;
    private String couponEndDate;
    /**
     * The only double field in the class; discount just below is held as text, not as a number.
     */
    private double commissionRatio;
    private String discount;
    private String dyTrillId;
    private String dyVideoUrl;
    private String dyVideoTitle;
    /**
     * These video like and share counts are Strings, while likeNum, shareNum and playNum below are
     * ints; they are separate fields, and neither set is derived from the other.
     */
    private String dyVideoLikeCount;
    private String dyVideoShareCount;
    private String firstFrame;
    private String dynamicImage;

    private int shopType;
    private int likeNum;
    private int shareNum;
    private int playNum;
    private String shopName;
    private String shareUrl;
    private int clickLike;
    /**
     * Nested share info, null until setShareInfoModel is called.
     */
    private ShareInfoModel shareInfoModel;
    /**
     * Holds the list reference exactly as given to the setter.
     */
    private List<OperationModel> operationList;
    /**
     * couponId is declared after these accessors, which Java allows for instance fields.
     */
    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    private String couponId;

    /**
     * id, goodsId and dyTrillId are independent strings; nothing here links or checks them against
     * each other.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCat() {
        return cat;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getRecommendText() {
        return recommendText;
    }

    public void setRecommendText(String recommendText) {
        this.recommendText = recommendText;
    }

    public int getPenyouReturnFee() {
        return penyouReturnFee;
    }

    public void setPenyouReturnFee(int penyouReturnFee) {
        this.penyouReturnFee = penyouReturnFee;
    }

    public int getPenyouReturnSubsidyFee() {
        return penyouReturnSubsidyFee;
    }

    public void setPenyouReturnSubsidyFee(int penyouReturnSubsidyFee) {
        this.penyouReturnSubsidyFee = penyouReturnSubsidyFee;
    }

    public int getPenyouBaseReturnFee() {
        return penyouBaseReturnFee;
    }

    public void setPenyouBaseReturnFee(int penyouBaseReturnFee) {
        this.penyouBaseReturnFee = penyouBaseReturnFee;
    }

    public int getCommonReturnFee() {
        return commonReturnFee;
    }

    public void setCommonReturnFee(int commonReturnFee) {
        this.commonReturnFee = commonReturnFee;
    }

    public int getCommonReturnSubsidyFee() {
        return commonReturnSubsidyFee;
    }

    public void setCommonReturnSubsidyFee(int commonReturnSubsidyFee) {
        this.commonReturnSubsidyFee = commonReturnSubsidyFee;
    }

    public int getCommonBaseReturnFee() {
        return commonBaseReturnFee;
    }

    public void setCommonBaseReturnFee(int commonBaseReturnFee) {
        this.commonBaseReturnFee = commonBaseReturnFee;
    }

    public int getUpdatedReturnFee() {
        return updatedReturnFee;
    }

    public void setUpdatedReturnFee(int updatedReturnFee) {
        this.updatedReturnFee = updatedReturnFee;
    }

    public int getUpdatedReturnSubsidyFee() {
        return updatedReturnSubsidyFee;
    }

    public void setUpdatedReturnSubsidyFee(int updatedReturnSubsidyFee) {
        this.updatedReturnSubsidyFee = updatedReturnSubsidyFee;
    }

    public int getUpdatedBaseReturnFee() {
        return updatedBaseReturnFee;
    }

    public void setUpdatedBaseReturnFee(int updatedBaseReturnFee) {
        this.updatedBaseReturnFee = updatedBaseReturnFee;
    }

    public int getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(int originPrice) {
        this.originPrice = originPrice;
    }

    public int getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(int finalPrice) {
        this.finalPrice = finalPrice;
    }

    public String getPrimaryImage() {
        return primaryImage;
    }

    public void setPrimaryImage(String primaryImage) {
        this.primaryImage = primaryImage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public int getCouponFee() {
        return couponFee;
    }

    public void setCouponFee(int couponFee) {
        this.couponFee = couponFee;
    }

    public String getCouponStartDate() {
        return couponStartDate;
    }

    public void setCouponStartDate(String couponStartDate) {
        this.couponStartDate = couponStartDate;
    }

    public String getCouponEndDate() {
        return couponEndDate;
    }

    public void setCouponEndDate(String couponEndDate) {
        this.couponEndDate = couponEndDate;
    }

    public double getCommissionRatio() {
        return commissionRatio;
    }

    public void setCommissionRatio(double commissionRatio) {
        this.commissionRatio = commissionRatio;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDyTrillId() {
        return dyTrillId;
    }

    public void setDyTrillId(String dyTrillId) {
        this.dyTrillId = dyTrillId;
    }

    public String getDyVideoUrl() {
        return dyVideoUrl;
    }

    public void setDyVideoUrl(String dyVideoUrl) {
        this.dyVideoUrl = dyVideoUrl;
    }

    public String getDyVideoLikeCount() {
        return dyVideoLikeCount;
    }

    public void setDyVideoLikeCount(String dyVideoLikeCount) {
        this.dyVideoLikeCount = dyVideoLikeCount;
    }

    public String getDyVideoShareCount() {
        return dyVideoShareCount;
    }

    public void setDyVideoShareCount(String dyVideoShareCount) {
        this.dyVideoShareCount = dyVideoShareCount;
    }

    public String getFirstFrame() {
        return firstFrame;
    }

    public void setFirstFrame(String firstFrame) {
        this.firstFrame = firstFrame;
    }

    public String getDynamicImage() {
        return dynamicImage;
    }

    public void setDynamicImage(String dynamicImage) {
        this.dynamicImage = dynamicImage;
    }

    public String getDyVideoTitle() {
        return dyVideoTitle;
    }

    public void setDyVideoTitle(String dyVideoTitle) {
        this.dyVideoTitle = dyVideoTitle;
    }

    public String getGuideArticle() {
        return guideArticle;
    }

    public void setGuideArticle(String guideArticle) {
        this.guideArticle = guideArticle;
    }

    public int getShopType() {
        return shopType;
    }

    public void setShopType(int shopType) {
        this.shopType = shopType;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public int getPlayNum() {
        return playNum;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getClickLike() {
        return clickLike;
    }

    public void setClickLike(int clickLike) {
        this.clickLike = clickLike;
    }

    public List<OperationModel> getOperationList() {
        return operationList;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getOperationList.
     */
    public void setOperationList(List<OperationModel> operationList) {
        this.operationList = operationList;
    }

    public ShareInfoModel getShareInfoModel() {
        return shareInfoModel;
    }

    /**
     * Stores the reference as given; the getter returns the same instance.
     */
    public void setShareInfoModel(ShareInfoModel shareInfoModel) {
        this.shareInfoModel = shareInfoModel;
    }
}
