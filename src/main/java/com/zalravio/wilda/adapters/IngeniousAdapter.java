/*
 * Joins standalone Views and ListAdapters into one adapter, in the order they were added. A global
 * position is resolved by walking the entries and subtracting the row counts of earlier ones. For
 * example, with [view, adapter of 3 rows], position 2 becomes row 1 of the adapter. View types are
 * offset the same way: each standalone view takes one type slot and each child adapter takes its
 * getViewTypeCount slots. Child counts are read on every call, so changes inside a child adapter
 * show up in the totals.
 */
package com.zalravio.wilda.adapters;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class IngeniousAdapter extends BaseAdapter {
    /**
     * Tags each entry as either a single view, which counts as one row, or a child adapter, which
     * counts as that adapter's rows.
     */
    class ItemWrapper {

        private static final int TYPE_UNKNOWN = 0;
        private static final int TYPE_VIEW = 1;
        private static final int TYPE_ADAPTER = 2;

        private View mView;
        private ListAdapter mAdapter;
        private int mType = TYPE_UNKNOWN;

        public ItemWrapper(View view) {
            mType = TYPE_VIEW;
            mView = view;
        }

        public ItemWrapper(ListAdapter adapter) {
            mType = TYPE_ADAPTER;
            mAdapter = adapter;
        }

        public int getCount() {
            return (mType == TYPE_VIEW) ? 1 : mAdapter.getCount();
        }
    }

    private static final String TAG = "WildAIngeniousAdapter";
    private List<ItemWrapper> mItems = new ArrayList<ItemWrapper>();

    public void add(View view) {
        mItems.add(new ItemWrapper(view));
    }

    public void add(ListAdapter adapter) {
        mItems.add(new ItemWrapper(adapter));
    }

    public void clear () {
        mItems.clear();
    }

	@Override
	public int getCount() {
		int count = 0;

		for(ItemWrapper item : mItems){
			count += item.getCount();
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		int count = 0;

        for(ItemWrapper item : mItems){
        	if((count+item.getCount()) > position){
            // Standalone view rows have no data object, so they yield null. Adapter rows are asked
            // with their local index.
            return (item.mType == ItemWrapper.TYPE_VIEW) ? null : item.mAdapter.getItem(position - count);
        	}

        	count += item.getCount();
        }

        return false;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
    public int getItemViewType(int position) {
		int viewType = 0;
		int count = 0;

		// For example, take [view, adapter with 2 types and 3 rows, view] at position 4. The first
		// view adds 1 (count 1), the adapter adds 2 (count 4), and the last view matches and adds
		// 0, giving 3. That is the last of the 4 slots reported by getViewTypeCount.
		for (ItemWrapper item : mItems) {
			if ((count + item.getCount()) > position) {
				// a single view occupies the first type slot after the preceding items
				viewType += (item.mType == ItemWrapper.TYPE_VIEW)?0:item.mAdapter.getItemViewType(position - count);

				break;
			} else {
				viewType += (item.mType == ItemWrapper.TYPE_VIEW)?1:item.mAdapter.getViewTypeCount();
			}

			count += (item.mType == ItemWrapper.TYPE_VIEW) ? 1 : item.getCount();
		}

        Log.d(TAG, "getItemViewType() = "+String.valueOf(viewType));

		return viewType;
    }

	private ItemWrapper getItemWrapper (int position) {
    	int count = 0;

    	for(ItemWrapper item : mItems){
    		count += item.getCount();

    		if(count >= position){
    			return item;
    		}
    	}

    	return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int count = 0;

    	for(ItemWrapper item : mItems){
    		if((count+item.getCount()) > position){
    			// ListView only hands back a convertView of the same type, and types are kept
    			// apart per entry, so the child adapter receives only views it created.
    			return (item.mType == ItemWrapper.TYPE_VIEW)? item.mView : item.mAdapter.getView(position-count, convertView, parent);
    		}

    		count += item.getCount();
    	}

    	return null;
	}

	@Override
    public int getViewTypeCount() {
		int count = 0;

		for(ItemWrapper item : mItems){
			count += (item.mType == ItemWrapper.TYPE_VIEW)?1:item.mAdapter.getViewTypeCount();
		}

		// ListView needs at least one view type, so an empty adapter reports 1 instead of 0.
		count = (count > 0) ? count : 1;

		Log.d(TAG, "getViewTypeCount = "+count);

        return count;
    }

	@Override
	public boolean hasStableIds() {
		return false;
	}
	

	@Override
	public boolean isEmpty() {
		return (getCount() == 0);
	}

	@Override
    public boolean areAllItemsEnabled() {
        // Standalone view rows are always disabled, so not all items can be enabled.
        return false;
    }

	@Override
    public boolean isEnabled(int position) {
		int count = 0;

    	for(ItemWrapper item : mItems){
    		if((count+item.getCount()) > position){
            return (item.mType == ItemWrapper.TYPE_VIEW)? false: item.mAdapter.isEnabled(position-count);
    		}

    		count += item.getCount();
    	}

    	return false;
    }
}
