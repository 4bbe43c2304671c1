package com.daldalia.klinsurance.db;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 本地数据库读写：表名为类名（内部大写字母前加下划线），列名为字段名转下划线；
 * 布尔存 0/1，日期存毫秒数，null 字段不写入
 */
public class HaiTaoDBService {
	private static final String TAG = "HaiTaoDBService";

	public static synchronized <T> List<T> list(Context ctx, Class<T> cls, String sql) {
		return query(ctx, cls, sql, null);
	}

	public static synchronized <T> List<T> list(Context ctx, Class<T> cls) {
		return query(ctx, cls, "select * from " + tableName(cls), null);
	}

	/**
	 * 分页查询，page 从 1 开始
	 */
	public static synchronized <T> List<T> list(Context ctx, Class<T> cls, int page, int count) {
		return query(ctx, cls, "select * from " + tableName(cls) + " limit ? offset ?",
				new String[] { String.valueOf(count), String.valueOf((page - 1) * count) });
	}

	/**
	 * 按主键读取，主键字段名取自 prototype.getPrimaryKey()
	 */
	public static synchronized <T> T load(Context ctx, Class<T> cls, T prototype, String id) {
		try {
			Field key = keyField(prototype != null ? prototype : cls.newInstance());
			List<T> list = query(ctx, cls, "select * from " + tableName(cls) + " where "
					+ columnName(key.getName()) + " = ?", new String[] { id });
			return list.isEmpty() ? null : list.get(0);
		} catch (Exception e) {
			Log.e(TAG, "load " + cls.getSimpleName(), e);
			return null;
		}
	}

	/**
	 * 第一行，无数据或 SQL 出错时为 null
	 */
	public static synchronized <T> T singleLoadBySQL(Context ctx, Class<T> cls, String sql) {
		List<T> list = query(ctx, cls, sql, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 主键已存在则更新，否则插入；成功返回 true
	 */
	public static synchronized boolean saveOrUpdate(Context ctx, Object obj) {
		try {
			SQLiteDatabase db = HaiTaoDBHepler.getDatabase(ctx);
			String table = tableName(obj.getClass());
			ContentValues values = new ContentValues();
			for (Field f : fields(obj.getClass())) {
				Object v = f.get(obj);
				String col = columnName(f.getName());
				if (v == null) {
					continue;
				} else if (v instanceof Date) {
					values.put(col, ((Date) v).getTime());
				} else if (v instanceof Boolean) {
					values.put(col, (Boolean) v ? 1 : 0);
				} else if (v instanceof Integer || v instanceof Long || v instanceof Short) {
					values.put(col, ((Number) v).longValue());
				} else if (v instanceof Double || v instanceof Float) {
					values.put(col, ((Number) v).doubleValue());
				} else {
					values.put(col, v.toString());
				}
			}
			Field key = keyField(obj);
			Object id = key.get(obj);
			if (id != null && db.update(table, values, columnName(key.getName()) + " = ?",
					new String[] { id.toString() }) > 0) {
				return true;
			}
			return db.insert(table, null, values) != -1;
		} catch (Exception e) {
			Log.e(TAG, "saveOrUpdate " + obj, e);
			return false;
		}
	}

	public static synchronized void saveOrUpdateList(Context ctx, List<?> list) {
		for (Object obj : list) {
			saveOrUpdate(ctx, obj);
		}
	}

	public static synchronized void deleteAll(Context ctx, Class<?> cls) {
		HaiTaoDBHepler.getDatabase(ctx).delete(tableName(cls), null, null);
	}

	public static synchronized boolean deleteAll(Context ctx, String sql) {
		return executeSQL(ctx, sql);
	}

	public static synchronized boolean executeSQL(Context ctx, String sql) {
		try {
			HaiTaoDBHepler.getDatabase(ctx).execSQL(sql);
			return true;
		} catch (Exception e) {
			Log.e(TAG, sql, e);
			return false;
		}
	}

	private static <T> List<T> query(Context ctx, Class<T> cls, String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor c = null;
		try {
			c = HaiTaoDBHepler.getDatabase(ctx).rawQuery(sql, args);
			List<Field> fields = fields(cls);
			while (c.moveToNext()) {
				T obj = cls.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(columnName(f.getName()));
					if (i < 0 || c.isNull(i)) {
						continue;
					}
					Class<?> t = f.getType();
					if (t == String.class) {
						f.set(obj, c.getString(i));
					} else if (t == Date.class) {
						f.set(obj, new Date(c.getLong(i)));
					} else if (t == boolean.class || t == Boolean.class) {
						f.set(obj, c.getInt(i) != 0);
					} else if (t == int.class || t == Integer.class) {
						f.set(obj, c.getInt(i));
					} else if (t == long.class || t == Long.class) {
						f.set(obj, c.getLong(i));
					} else if (t == double.class || t == Double.class) {
						f.set(obj, c.getDouble(i));
					} else if (t == BigDecimal.class) {
						f.set(obj, new BigDecimal(c.getString(i)));
					}
				}
				list.add(obj);
			}
		} catch (Exception e) {
			Log.e(TAG, sql, e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	static String createTableSQL(Class<?> cls) {
		String key;
		try {
			key = keyField(cls.newInstance()).getName();
		} catch (Exception e) {
			throw new IllegalStateException(cls.getName(), e);
		}
		StringBuilder sql = new StringBuilder("create table if not exists " + tableName(cls) + " (");
		for (Field f : fields(cls)) {
			Class<?> t = f.getType();
			String col = columnName(f.getName());
			sql.append(col).append(t == String.class || t == BigDecimal.class ? " TEXT"
					: t == double.class || t == Double.class ? " REAL" : " INTEGER");
			if (f.getName().equals(key)) {
				sql.append(" PRIMARY KEY");
			} else if (col.equals("is_delete")) {
				sql.append(" DEFAULT '0'");
			}
			sql.append(", ");
		}
		sql.setLength(sql.length() - 2);
		return sql.append(")").toString();
	}

	static String tableName(Class<?> cls) {
		String name = cls.getSimpleName();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char ch = name.charAt(i);
			if (i > 0 && Character.isUpperCase(ch)) {
				sb.append('_');
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	static String columnName(String field) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < field.length(); i++) {
			char ch = field.charAt(i);
			if (Character.isUpperCase(ch)) {
				sb.append('_').append(Character.toLowerCase(ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * 参与映射的字段：去掉静态字段和 primaryKey
	 */
	private static List<Field> fields(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : cls.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || f.getName().equals("primaryKey")) {
				continue;
			}
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	/**
	 * 主键字段：由 primaryKey 指定，没有 primaryKey 的类（MobileAppVersion）取第一个字段
	 */
	private static Field keyField(Object obj) throws Exception {
		Class<?> cls = obj.getClass();
		try {
			Field pk = cls.getDeclaredField("primaryKey");
			pk.setAccessible(true);
			Field key = cls.getDeclaredField((String) pk.get(obj));
			key.setAccessible(true);
			return key;
		} catch (NoSuchFieldException e) {
			return fields(cls).get(0);
		}
	}
}
