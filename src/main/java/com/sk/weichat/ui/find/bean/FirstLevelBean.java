package com.sk.weichat.ui.find.bean;

/**
 * 评论列表的一级评论；评论弹框现在直接显示 AdComment
 */
public class FirstLevelBean {
}
