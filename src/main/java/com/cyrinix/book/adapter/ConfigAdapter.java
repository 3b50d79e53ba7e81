/*
 * Lists settings entries, each a raw HashMap, and hands the whole map for a row to
 * ConfigViewHolder to render, reusing holders stored in view tags. getItem returns only the
 * trimmed config_title text, not the map.
 */
package com.cyrinix.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrinix.book.R;
import com.cyrinix.book.adapter.holder.ConfigViewHolder;

import java.util.HashMap;
import java.util.List;

public class ConfigAdapter extends BaseAdapter {
	
	private Context m_context;
	private List<HashMap> m_configs;
	
	public ConfigAdapter(Context context, List<HashMap> configs) {
		m_context = context;
		m_configs = configs;
	}
	
	@Override
	public int getCount() {
		return m_configs.size();
	}

	@Override
    public Object getItem(int position) {
    	// An entry without a config_title key makes toString throw NullPointerException.
    	return m_configs.get(position).get("config_title").toString().trim();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConfigViewHolder viewHolder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(m_context);
			convertView = inflater.inflate(R.layout.item_config, null);
			viewHolder = new ConfigViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ConfigViewHolder) convertView.getTag();
		}
		
		// The holder reads config_title and config_value_text from the map, plus
		// config_value_color for colour entries.
		viewHolder.setContent(m_context, m_configs.get(position));

		return convertView;
	}
}
