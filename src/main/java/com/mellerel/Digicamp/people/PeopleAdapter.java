/*
 * Binds a project's PersonBean list to rows showing name, title and avatar, reusing row views
 * through a ViewHolder kept in each row's tag. One ImageLoader per adapter loads the avatars, with
 * the avatar drawable as placeholder.
 */
package com.mellerel.Digicamp.people;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.util.ImageLoader;

import java.util.ArrayList;

public class PeopleAdapter extends ArrayAdapter<PersonBean>
{
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	public PeopleAdapter(Context context, ArrayList<PersonBean> data)
	{
		super(context, R.layout.raw_people, data);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = new ImageLoader(context);
		this.imageLoader.setPlaceHolder(R.drawable.avatar);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered, and its child views are
		// looked up once and cached in the holder.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.raw_people, null);
			
			holder = new ViewHolder();
			holder.imgPerson = (ImageView)convertView.findViewById(R.id.imgPerson);
			holder.txtPersonName = (TextView)convertView.findViewById(R.id.txtPersonName);
			holder.txtPersonTitle = (TextView)convertView.findViewById(R.id.txtPersonTitle);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		PersonBean bean = getItem(position);
		holder.txtPersonName.setText(bean.getName());
		holder.txtPersonTitle.setText(bean.getTitle());
		
		// tag the image view with its avatar url for the image loader
		holder.imgPerson.setTag(bean.getAvatarUrl());
		// The context must be an Activity for this cast. Recycled rows get their tag and image
		// request reset on every bind so they follow the person now at that position.
		this.imageLoader.displayImage(bean.getAvatarUrl(), (Activity) getContext(), holder.imgPerson);
		
		return convertView;
	}
	
	static class ViewHolder
	{
		ImageView imgPerson;
		TextView txtPersonName;
		TextView txtPersonTitle;
	}
}
