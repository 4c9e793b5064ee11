package com.sk.weichat.ui.find;

/**
 * 评论弹框的多类型适配器；评论弹框现在用各页面自己的 AdCommentAdapter
 */
public class CommentDialogMutiAdapter {
}
