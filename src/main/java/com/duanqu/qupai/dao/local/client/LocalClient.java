/*
 * Runs DBHelper operations off the calling thread and reports their results back on it. Each
 * request method packs its inputs into a fresh WorkerArgs, puts the event code in arg1 and the
 * caller's token in what, and posts it to a WorkerHandler on one background looper shared by every
 * instance. The worker runs the matching DBHelper call, stores the outcome in args.result and
 * posts the same args back to this Handler. This Handler is built with the default constructor, so
 * it belongs to the looper of the thread that created the client; its handleMessage passes the
 * result to OnComplete and, after writes, to the ContentObserver.
 */
package com.duanqu.qupai.dao.local.client;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.duanqu.qupai.dao.local.database.DBHelper;

import java.util.List;
import java.util.Map;

/**
 * 异步服务处理器
 */
public class LocalClient<T>  extends Handler{

	private static final String TAG = "MyAsyncQuery";

	private static final boolean localLOGV = false;

	/**
	 * These event codes travel in arg1 of both the request and the reply, so both handlers switch
	 * on them; single and batch variants share a code and the worker tells them apart by which
	 * WorkerArgs field is non-null.
	 */
	public static final int QUERY = 1;
	public static final int INSERT = 2;
	public static final int UPDATE = 3;
	public static final int DELETE = 4;
	public final static int SEARCH = 5;

	/**
	 * One instance per request carries the inputs to the worker and the result back; only the
	 * fields its event needs are filled, and the rest stay null, false or unset.
	 */
	protected final static class WorkerArgs<T> {
		public Handler handler;
		public Class<T> c;
		public String[] columns;
		public Map<String,Object> where;
		public boolean isLike;
		public String groupBy;
		public String having;
		public String orderBy;
		public List<T> list;
		public List<String> ids;
		public Integer offset, limit;
		public T t;
		public ContentValues values;
		public WhereNode search;
		public List<ContentValues> valuelist;
		public List<Map<String,Object>>wherelist;
		/**
		 * Holds an Integer row count or status for writes, a List<T> for QUERY and SEARCH, and
		 * stays null when an INSERT has neither list nor t.
		 */
		public Object result;

	}

	/**
	 * 对外接口的工作线程
	 */
	private Handler mWorkerThreadHandler;
	/**
	 * Static, so every LocalClient posts to the same worker thread and requests from all clients
	 * run one at a time in the order they were sent.
	 */
	private static Looper sLooper = null;
    /**
     * Each client owns its own DBHelper, and only the worker thread calls it.
     */
    final DBHelper<T> dbHelper;


	/**
	 * The first client to be built starts the worker thread; the class-level lock keeps two
	 * clients built at the same time from each starting one.
	 */
	public LocalClient(Context context) {
	    this.dbHelper = new DBHelper<T>(context);
		synchronized (AsyncQueryHandler.class) {
			if (sLooper == null) {
				HandlerThread thread = new HandlerThread("AsyncQueryWorker");
				thread.start();
				sLooper = thread.getLooper();
			}
		}
		// Every client gets its own WorkerHandler, but all of them share the one looper.
		mWorkerThreadHandler = createHandler(sLooper);
	}

	/**
	 * Subclasses may return another Handler here; since the constructor calls this, an override
	 * runs before the subclass's own fields are initialized.
	 */
	protected Handler createHandler(Looper looper) {
		return new WorkerHandler(looper);
	}



	/**
	 * Only one completion listener is kept, and setting a new one replaces the old.
	 */
	private OnComplete complete ;

	public void setComplete(OnComplete complete) {
		this.complete = complete;
	}

	/**
	 * Only one observer is kept; it is told after UPDATE, DELETE and INSERT replies but not after
	 * QUERY or SEARCH.
	 */
	private ContentObserver observer ;

	public void registerObserver(ContentObserver observer) {
		this.observer = observer;
	}

	/**
	 * Clears whatever observer is registered, without checking which one it is.
	 */
	public void unregisterObserver(){
		this.observer = null ;
	}

	/**
	 * 搜索请注意 ，必须要有表名了，此方法强制使用
	 * @param token
	 *            数据标志,good for cancel
	 * @param c 需要查询的类
	 *
	 * @param columns
	 *            需要查询的字段
	 * @param search
	 *            查询关键字设置
	 *
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param offset
	 * @param limit
	 */
	public void search(int token, Class<T> c, String[] columns, WhereNode search,
					   String groupBy, String having, String orderBy, Integer offset,
					   Integer limit) {
		// The token becomes msg.what and comes back unchanged as the first argument of
		// onEventComplete; filtering uses the WhereNode instead of the where map, so isLike is not
		// sent.
		Message msg = mWorkerThreadHandler.obtainMessage(token);
		msg.arg1 = SEARCH;
		WorkerArgs<T> args = new WorkerArgs<T>();
		args.c= c;
		args.columns = columns;
		args.groupBy = groupBy;
		args.handler = this;
		args.having = having;
		args.limit = limit;
		args.offset = offset;
		args.orderBy = orderBy;
		args.search = search;
		msg.obj = args;
		mWorkerThreadHandler.sendMessage(msg);

	}

	/**
	 * 查询数据库 ， where使用了一个map ，这个地方请 注意利用map可以为null，这个地方就是要查询所有的数据了
	 * @param token  数据标志,good for cancel
	 * @param c   数据的类型
	 * @param columns 查询的字段
	 * @param where  where的表达式
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param offset
	 * @param limit
	 * @param isLike
	 */
	public void query(int token, Class<T> c, String[] columns,
			Map<String,Object> where, String groupBy, String having,
			String orderBy, Integer offset, Integer limit, boolean isLike) {
		// The results come back as a List<T> in args.result.
		Message msg = mWorkerThreadHandler.obtainMessage(token);
		msg.arg1 = QUERY;
		WorkerArgs<T> args = new WorkerArgs<T>();
		args.c= c;
		args.columns = columns;
		args.groupBy = groupBy;
		args.handler = this;
		args.having = having;
		args.isLike = isLike;
		args.limit = limit;
		args.offset = offset;
		args.orderBy = orderBy;
		args.where = where;
		msg.obj = args;
		mWorkerThreadHandler.sendMessage(msg);
	}


	/*
	 * 批量删除
	 */
	public void batchDelete(int token, Class<T> c, List<String> ids, String[] colums) {
		// Since ids is non-null, the worker takes the batch path and uses colums[0] as the column
		// matched against the ids, so colums needs at least one entry.
		Message msg = mWorkerThreadHandler.obtainMessage(token);
		msg.arg1 = DELETE;
		WorkerArgs<T> args = new WorkerArgs<T>();
		args.ids = ids ;
		args.c = c;
		args.columns = colums;
		msg.obj = args;
		args.handler = this;
		mWorkerThreadHandler.sendMessage(msg);
	}
	/**
	 * 批量删除和插入
	 * @param token
	 * @param c
	 * @param list
	 */
	public void batchInsert(int token, Class<T> c, List<T> list) {
		// A non-null list sends the worker to batchUpdateAndInsertOrDelete with mode 1, and the
		// outcome is reported as 1 on true or -1 on false.
		Message msg = mWorkerThreadHandler.obtainMessage(token);
		msg.arg1 = INSERT;
		WorkerArgs<T> args = new WorkerArgs<T>();
		args.list = list;
		args.c = c;
		args.handler = this;
		msg.obj = args;
		mWorkerThreadHandler.sendMessage(msg);
	}

	/**
	 * When t is null the worker makes no database call, but a reply is still sent with a null
	 * result.
	 */
	public void insert(int token, Class<T> c, T t) {
		Message msg = mWorkerThreadHandler.obtainMessage(token);
		msg.arg1 = INSERT;
		WorkerArgs<T> args = new WorkerArgs<T>();
		args.t = t;
		args.c = c;
		args.handler = this;
		msg.obj = args;
		mWorkerThreadHandler.sendMessage(msg);
	}

	/**
	 * 更新数据库
	 * @param token
	 * @param c
	 * @param values
	 * @param where
	 */
	public void update(int token, Class<T> c, ContentValues values, Map<String,Object> where) {
		// A non-null values selects the single-update path on the worker, which reports the count
		// returned by dbHelper.update.
		Message msg = mWorkerThreadHandler.obtainMessage(token);
		msg.arg1 = UPDATE;
		WorkerArgs<T> args = new WorkerArgs<T>();
		args.values= values;
		args.c = c;
		args.where = where;
		args.handler = this;
		msg.obj = args;
		mWorkerThreadHandler.sendMessage(msg);
	}
	/**
	 * values is left null, so the worker takes the batch path and hands valuelist and wherelist to
	 * batchUpdateByValues as given.
	 */
	public void batchUpdate(int token, Class<T> c,List<ContentValues> valuelist, List<Map<String,Object>> wherelist) {
		Message msg = mWorkerThreadHandler.obtainMessage(token);
		msg.arg1 = UPDATE;
		WorkerArgs<T> args = new WorkerArgs<T>();
		args.valuelist= valuelist;
		args.c = c;
		args.wherelist = wherelist;
		args.handler = this;
		msg.obj = args;
		mWorkerThreadHandler.sendMessage(msg);
	}
	/**
	 * 删除数据
	 * @param token
	 * @param c 数据的类型
	 * @param where 查询条件
	 */
	public void delete(int token, Class<T> c, Map<String,Object>where) {
		// ids is left null, so the worker uses the where map rather than the batch path.
		Message msg = mWorkerThreadHandler.obtainMessage(token);
		msg.arg1 = DELETE;
		WorkerArgs<T> args = new WorkerArgs<T>();
		args.c = c;
		args.where = where;
		args.handler = this;
		msg.obj = args;
		mWorkerThreadHandler.sendMessage(msg);
	}

	/**
	 * Takes no arguments and is called on the client's thread after a write reply.
	 */
	public interface ContentObserver{
		public void onChange();
	}

	/**
	 * 异步接口处理工作线程
	 */
	protected class WorkerHandler extends Handler {
		public WorkerHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Runs on the shared worker thread; the WorkerArgs object goes back in the reply, so
			// the result travels inside it.
			final WorkerArgs<T> args = (WorkerArgs<T>) msg.obj;
			int token = msg.what;
			int event = msg.arg1;

			// An unknown event code matches no case, so a reply still goes out with a null result.
			switch (event) {
			case UPDATE:
                // 单条更新或批量更新
				if(args.values != null) {
                    int result_row = dbHelper.update(args.c, args.values, args.where);
                    args.result = result_row;
				} else {
					int result_row =  dbHelper.batchUpdateByValues(args.c, args.valuelist, args.wherelist);
					args.result = result_row;
				}
				break;
			case QUERY:
                //查询的接口
				List<T> list = dbHelper.query(args.c, args.columns,
						args.where, args.groupBy, args.having, args.orderBy,
						args.offset, args.limit, args.isLike);
				args.result = list;
				break;

			// SEARCH uses the WhereNode overload of dbHelper.query, which takes no isLike flag.
			case SEARCH:
                //带关键的接口
				List<T> result = dbHelper.query(args.c, args.columns,
						args.search, args.groupBy, args.having, args.orderBy,
						args.offset, args.limit);
				args.result = result;
				break;

			case DELETE:
                //删除的接口
				if(args.ids!= null) {
					// Only the first entry of columns is passed on as the id column.
					args.result = dbHelper.batchDelete(args.c, args.ids, args.columns[0]);
				} else {
					int resultCount = dbHelper.delete(args.c, args.where);
					args.result = resultCount;
				}
				break;
			case INSERT:
				if(args.list != null) {
					// The Boolean is turned into 1 or -1 so that a listener can test for success
					// with result >= 0.
					Boolean flag =  dbHelper.batchUpdateAndInsertOrDelete(args.c, args.list, 1);
					if(flag) {
						args.result =1;
					} else {
						args.result = -1;
					}
				} else {
					// If t is null, result stays null.
					if(args.t != null) {
						Integer status = dbHelper.create(args.t);
						args.result = status;
					}
				}
				break;
			}

			// The reply goes to args.handler, which each request method sets to this client, with
			// the same token and event, so the next step runs on the client's thread.
			Message reply = args.handler.obtainMessage(token);
			reply.obj = args;
			reply.arg1 = msg.arg1;
			reply.sendToTarget();

			super.handleMessage(msg);
		}
	}



	/**
	 * Receives the caller's token, the event code and args.result, which may be null.
	 */
	public interface OnComplete {
		public void onEventComplete(int token, int event, Object object);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		// Runs on the client's own thread after the worker's reply arrives.
		WorkerArgs<T> args = (WorkerArgs<T>) msg.obj;
		int token = msg.what;
		int event = msg.arg1;

		// In every case both branches pass args.result to the listener, so a null result reaches
		// it as well.
		switch (event) {
		case UPDATE:
			if (args != null && args.result != null) {
				if (complete != null) {
					complete.onEventComplete(token, event, args.result);
				}
			} else {
				if (complete != null) {
					complete.onEventComplete(token, event, args.result);
				}
			}
			// UPDATE, DELETE and INSERT notify the observer after the listener; QUERY and SEARCH
			// do not.
			if(observer!=null){
				observer.onChange();
			}

			break;
		case QUERY:
			if (args != null && args.result != null) {
				if (complete != null) {
					complete.onEventComplete(token, event, args.result);

				}
			} else {
				if (complete != null) {
					complete.onEventComplete(token, event, args.result );
				}
			}
			break;
		case DELETE:
			if (args != null && args.result != null) {
				if (complete != null) {
					complete.onEventComplete(token, event, args.result);
				}
			} else {
				if (complete != null) {
					complete.onEventComplete(token, event, args.result);
				}
			}

			if(observer!=null){
				observer.onChange();
			}
			break;
		case INSERT:
            //插入
			if (args != null && args.result != null) {
				if (complete != null) {
					complete.onEventComplete(token, event, args.result);
				}
			} else {
				if (complete != null) {
					complete.onEventComplete(token, event, args.result);
				}
			}
			if(observer!=null){
				observer.onChange();
			}
			break;
		case SEARCH:
            //查询
			if (args != null && args.result != null) {
				if (complete != null) {
					complete.onEventComplete(token, event, args.result);
				}
			} else {
				if (complete != null) {
					complete.onEventComplete(token, event, args.result);
				}
			}
			break;
		}
		super.handleMessage(msg);
	}
}
