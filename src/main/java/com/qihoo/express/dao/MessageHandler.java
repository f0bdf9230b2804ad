/*
 * Runs MessageDao writes on the looper it is given, which the DAO takes from its own
 * HandlerThread. handleMessage chooses the DAO call by msg.what and casts msg.obj to what that
 * call takes: a list of ExpressInfo for inserts and retention, a Long row id for the two delete
 * codes.
 */
package com.qihoo.express.dao;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo.express.model.ExpressInfo;
import com.qihoo.express.util.LogUtil;

import java.util.List;

/**
 * @ClassName: MessageHandler
 * @Description: 消息写数据库异步Handler
 * 
 */
final class MessageHandler extends Handler{
	/**
	 * The DAO that receives each call, set once in the constructor.
	 */
	final MessageDao owner;
	public MessageHandler(MessageDao dao,Looper looper){
		super(looper);
		owner=dao;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// Codes with no case here, such as WHAT_RESERVED, are dropped without any action.
		switch (msg.what) {
		case MessageDao.WHAT_INSERT_LIST:
			try {
				List<ExpressInfo> items = (List<ExpressInfo>) msg.obj;
				owner.insertIfAbsent(items);
			} catch (Exception e) {
				LogUtil.error("MessageDao",e.toString());
			}
			break;
		case MessageDao.WHAT_DELETE_BY_ID:
			try{
				// A null obj, or one that is not a Long, throws during the cast or unboxing; the
				// error is logged and the worker thread keeps running.
				long id = (Long)msg.obj;
				owner.deleteById(id);
			}catch(Exception  e){
				LogUtil.error("MessageDao",e.toString());
			}
			break;
		case MessageDao.WHAT_MARK_DELETED:
			try{
				long id = (Long)msg.obj;
				owner.markDeleted(id);
			}catch(Exception  e){
				LogUtil.error("MessageDao",e.toString());
			}
			break;
		case MessageDao.WHAT_UPDATE_RETAINED:
			try{
				List<ExpressInfo> items =(List<ExpressInfo>) msg.obj;
				owner.markRetained(items);
			}catch(Exception  e){
				LogUtil.error("MessageDao",e.toString());
			}
			break;
		}
	}
}
