/*
 * Lets the user pick a default address from the rows of the "users" table in the SQLite database
 * "dongchangdb2". onCreate reads every row into address entities and shows them through an
 * AddressAdapter. Tapping a row marks only that entity as "true" in memory and remembers its two
 * texts. The confirm button then checks the stored flags and, if a row was tapped or a default
 * already exists, writes the choice back to the table. Each database step opens and then closes
 * its own DBHelper2 connection.
 */
package com.example.tiaoqinghuishou_sell;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dc.june.ac.entity.AddressEntity;
import com.dc.june.ac.net.AsyncHttpClient;
import com.dc.june.app.utils.DBHelper2;
import com.dc.june.dc.adapter.AddressAdapter;
import com.fphs.tiaoqinghuishou_sell.R;

import java.util.ArrayList;
import java.util.List;

public class ChangYongDiZhi extends Activity implements View.OnClickListener {

	private TextView tv_center;
	private ImageView iv_left;
	private TextView tv_right;
	private ListView listView;
	private AddressAdapter adapter;
	/**
	 * The adapter is built over this same list instance, so flag changes made in the click handler
	 * appear after notifyDataSetChanged.
	 */
	private List<AddressEntity> listAddressEntities = new ArrayList<AddressEntity>();
	private AsyncHttpClient client;
	/**
	 * Stays "" until a row is tapped, and onClick treats "" as no choice having been made.
	 */
	private String selectedContent="";//记录选中的地址
	private String selectedContent2="";//记录选中的地址详情
	private SharedPreferences preferencesaddress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changyongdizhi);
		preferencesaddress=getSharedPreferences("address",Context.MODE_PRIVATE);
		//寻找数据库并遍历出所有记录
		DBHelper2 helper=new DBHelper2(ChangYongDiZhi.this, "dongchangdb2");
		SQLiteDatabase db1=helper.getReadableDatabase();
		// Column order here is content, content2, flag, so the getString indexes 0, 1 and 2 below
		// must follow it.
		Cursor cursor=db1.query("users", new String[]{"content","content2","flag"},null,null,null,null,null);
		while(cursor.moveToNext()){
			AddressEntity addressEntity=new AddressEntity();
			addressEntity.setContent(cursor.getString(0));
			addressEntity.setContent2(cursor.getString(1));
			addressEntity.setFlag(cursor.getString(2));
			listAddressEntities.add(addressEntity);
		}
		cursor.close();
		db1.close();
		
		//寻找
		find();
		setonc();
		//数据适配器
		adapter=new AddressAdapter(listAddressEntities, ChangYongDiZhi.this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Clearing every flag first keeps at most one entity marked; tapping position 2
				// after position 0 leaves only position 2 "true". This is in memory only until
				// confirm is pressed.
				for(int i=0;i<listAddressEntities.size();i++){
					listAddressEntities.get(i).setFlag("false");
				}
				listAddressEntities.get(position).setFlag("true");
				selectedContent=listAddressEntities.get(position).getContent();
				selectedContent2=listAddressEntities.get(position).getContent2();
				adapter.notifyDataSetChanged();
			}
		});
		
	}

	private void find(){
		tv_center=(TextView)findViewById(R.id.tv_center);
		iv_left=(ImageView)findViewById(R.id.iv_left);
		tv_right=(TextView)findViewById(R.id.tv_right);
		tv_center.setVisibility(View.VISIBLE);
		iv_left.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
		tv_center.setText("常用地址");
		tv_center.setTextColor(Color.WHITE);
		tv_right.setText("确定");
		tv_right.setTextColor(Color.WHITE);
		iv_left.setImageResource(R.drawable.iv_fanhui);
		listView=(ListView)findViewById(R.id.addresslist);
	}
	private void setonc(){
		iv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.iv_left:
			ChangYongDiZhi.this.finish();
			break;
		case R.id.tv_right:
			//当列表中没有地址的时候，
			if(listAddressEntities.size()==0){
				Toast.makeText(ChangYongDiZhi.this, "暂时没有地址可供选择", Toast.LENGTH_SHORT).show();
			}else{
				boolean hasDefault=false;
				//判断有没有默认的地址
				DBHelper2 helper1=new DBHelper2(ChangYongDiZhi.this, "dongchangdb2");
				SQLiteDatabase db11=helper1.getReadableDatabase();
				// This query orders the columns as content, flag, content2, so index 1 here is the
				// flag.
				Cursor cursor1=db11.query("users", new String[]{"content","flag","content2"},null,null,null,null,null);
				while(cursor1.moveToNext()){
					if(cursor1.getString(1).equals("true")){
						//如果原来有地址为true，则不能将所有的标志位初始化
						hasDefault=true;
					}
				}
				cursor1.close();
				db11.close();
				//如果列表中所有地址都没有被选取而且没有默认地址的时候
			
				if(selectedContent.equals("")&&hasDefault==false){
					Toast.makeText(ChangYongDiZhi.this, "请选择某一项来作为默认地址", Toast.LENGTH_SHORT).show();
				}else{
					//将列表中所有内容的默认项目变为false，以便下面进行赋值（选择为默认）
					DBHelper2 helper=new DBHelper2(ChangYongDiZhi.this, "dongchangdb2");
					SQLiteDatabase db1=helper.getReadableDatabase();
					Cursor cursor=db1.query("users",new String[]{"content","flag","content2"},null,null,null,null,null);
					// The update has no where clause, so it sets every row to "false". This
					// clearing must come before the write below, so that one address ends up as
					// the default. With no row tapped nothing is cleared, so a stored default stays.
					while(!selectedContent.equals("")&&cursor.moveToNext()){
						ContentValues cv=new ContentValues();
						cv.put("flag", "false");
						db1.update("users", cv, null, null);
					}
					cursor.close();
					db1.close();
					//将选中的地址设为默认地址
					DBHelper2 helper2=new DBHelper2(ChangYongDiZhi.this, "dongchangdb2");
					SQLiteDatabase db=helper2.getWritableDatabase();
					ContentValues cv=new ContentValues();
					cv.put("flag", "true");
					cv.put("content", selectedContent);
					cv.put("content2", selectedContent2);
					db.update("users", cv, "content=?", new String[]{selectedContent});
					db.close();
					Toast.makeText(ChangYongDiZhi.this, "设置成功", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}
		

}
