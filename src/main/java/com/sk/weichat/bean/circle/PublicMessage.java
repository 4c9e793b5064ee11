/*
 * Models one published work: author fields, a Body holding text plus image or video resources, a
 * Count of interactions, per-viewer flags stored as ints, a state code and a view total. The
 * nested types are Serializable like the outer class, so the whole tree can be serialized.
 * Fastjson maps the two url fields of Resource to the short keys oUrl and tUrl.
 */
package com.sk.weichat.bean.circle;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 广告/视频作品，state: 3 审核中，-1 未通过，2 已完成，-3 已下架
 */
public class PublicMessage implements Serializable {
    private String messageId;
    private String userId;
    private String nickName;
    /**
     * Null until set, so check getBody() before calling getImages or getVideos on it.
     */
    private Body body;
    private Count count;
    /**
     * These four are int flags from the server, kept as raw numbers rather than booleans.
     */
    private int isPraise;
    private int isAttention;
    private int isCanPraise;
    private int isCanComment;
    /**
     * A raw code; values other than the four listed above are stored unchanged.
     */
    private int state;
    /**
     * Separate from Count.total, which counts exposures; nothing here keeps the two fields in
     * step.
     */
    private int totalViews;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public Count getCount() {
        return count;
    }

    public void setCount(Count count) {
        this.count = count;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention;
    }

    public int getIsCanPraise() {
        return isCanPraise;
    }

    public void setIsCanPraise(int isCanPraise) {
        this.isCanPraise = isCanPraise;
    }

    public int getIsCanComment() {
        return isCanComment;
    }

    public void setIsCanComment(int isCanComment) {
        this.isCanComment = isCanComment;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTotalViews() {
        return totalViews;
    }

    public void setTotalViews(int totalViews) {
        this.totalViews = totalViews;
    }

    public static class Body implements Serializable {
        private String text;
        /**
         * Both lists are null until set and hold Resource entries; an image list like this is what
         * VideoPoolItemAdapter receives.
         */
        private List<Resource> images;
        private List<Resource> videos;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public List<Resource> getImages() {
            return images;
        }

        public void setImages(List<Resource> images) {
            this.images = images;
        }

        public List<Resource> getVideos() {
            return videos;
        }

        public void setVideos(List<Resource> videos) {
            this.videos = videos;
        }
    }

    /**
     * 赞、评论、礼物、分享数，total 为已曝光次数
     */
    public static class Count implements Serializable {
        private int praise;
        private int comment;
        private int gift;
        private int share;
        /**
         * All five counts are ints that default to 0, so an unset count reads as zero.
         */
        private int total;

        public int getPraise() {
            return praise;
        }

        public void setPraise(int praise) {
            this.praise = praise;
        }

        public int getComment() {
            return comment;
        }

        public void setComment(int comment) {
            this.comment = comment;
        }

        public int getGift() {
            return gift;
        }

        public void setGift(int gift) {
            this.gift = gift;
        }

        public int getShare() {
            return share;
        }

        public void setShare(int share) {
            this.share = share;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }

    /**
     * 原图（视频）和缩略图地址，接口里的键是 oUrl、tUrl
     */
    public static class Resource implements Serializable {
        /**
         * Without these annotations, fastjson would look for keys named originalUrl and
         * thumbnailUrl; the annotations bind oUrl and tUrl for both parsing and output.
         */
        @JSONField(name = "oUrl")
        private String originalUrl;
        @JSONField(name = "tUrl")
        private String thumbnailUrl;

        public String getOriginalUrl() {
            return originalUrl;
        }

        public void setOriginalUrl(String originalUrl) {
            this.originalUrl = originalUrl;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }
    }
}
