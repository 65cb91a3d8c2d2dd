/*
 * Collects delete, insert and update operations aimed at one content URI and sends them to its
 * provider in a single applyBatch call. Callers queue operations with the add methods and then
 * call apply. The queue is not emptied by apply, so clear must run before the batch is reused, or
 * the earlier operations are sent again. The insert and update adders quietly skip null values.
 */
package com.torneren.V3.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;

import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.Preconditions;

import java.util.ArrayList;

public class ProviderBatch {
	/**
	 * Pending operations in the order they were added; applyBatch runs them in this order.
	 */
	private final ArrayList<ContentProviderOperation> operations = ListFactory.newArrayList();
	private final Uri uri;

	public ProviderBatch(Uri uri) {
		// Every operation targets this URI, and its authority also picks the provider in apply.
		this.uri = Preconditions.checkNotNull(uri);
	}

	public void clear() {
		operations.clear();
	}

	public void addDelete(String selection, String[] selectionArgs) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
		builder.withSelection(selection, selectionArgs);
		operations.add(builder.build());
	}

	public void addInsert(ContentValues values) {
		if (values == null)
			return;
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
		builder.withValues(values);
		operations.add(builder.build());
	}

	public void addUpdateById(long id, ContentValues values) {
		if (values == null)
			return;
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(ContentUris.withAppendedId(uri, id));
		builder.withValues(values);
		operations.add(builder.build());
	}

	public void addUpdateWhere(ContentValues values, String selection,
			String[] selectionArgs) {
		if (values == null)
			return;
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
		builder.withValues(values);
		builder.withSelection(selection, selectionArgs);
		operations.add(builder.build());
	}

	/**
	 * Returns true only when applyBatch finishes without one of the three caught exceptions. Its
	 * per-operation results are discarded, and a caught failure only prints the stack trace. Other
	 * runtime exceptions propagate to the caller.
	 */
	public boolean apply(Context ctx) {
		ContentResolver resolver = ctx.getContentResolver();
		try {
			// All queued operations go to the one provider named by the URI's authority.
			resolver.applyBatch(uri.getAuthority(), operations);
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return false;
	}
}
