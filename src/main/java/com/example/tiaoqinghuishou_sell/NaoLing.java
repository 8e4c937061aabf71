/*
 * Alarm screen opened by the order screen's wake-up alarm at a booked visit time. It plays the
 * bundled music.mp3 asset as soon as it is created, shows the current date and time in green
 * beside the prompt, and closes from the close icon. The single MediaPlayer built in onCreate is
 * stopped and released by that icon's handler, and released again in onDestroy.
 */
package com.example.tiaoqinghuishou_sell;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fphs.tiaoqinghuishou_sell.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NaoLing extends Activity{
	private TextView tishi;//预约提示
	private TextView shijian;//预约时间
	private ImageView cancle;//关闭按钮
	private AssetManager assetManager;  
    private MediaPlayer player;  
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_naoling);
		tishi=(TextView) findViewById(R.id.tishi);
		shijian=(TextView) findViewById(R.id.shijian);
		cancle=(ImageView) findViewById(R.id.cancle);
		
		assetManager = getAssets();  
        player = new MediaPlayer();  
        try {
        	
        	AssetFileDescriptor afd;
        	afd = assetManager.openFd("music.mp3");
        	// openFd gives a descriptor over the whole package file, so the start offset and
        	// length select just this asset's bytes. The descriptor can be closed as soon as
        	// setDataSource returns.
        	player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        	afd.close();
            // prepare blocks until the player is ready, so start must follow it. If opening or
            // preparing throws, the screen still appears, only without sound.
            player.prepare(); 
            player.start();  
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        tishi.setTextColor(Color.rgb(70, 201, 121));
        shijian.setTextColor(Color.rgb(70, 201, 121));
        Date date=new Date(System.currentTimeMillis());
        // Uses 24-hour time, separated from the date by four spaces.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");
        shijian.setText(sdf.format(date));
        cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 player.stop();
				 if(player!=null){
					 player.release();
				 }
				NaoLing.this.finish();
			}
		});
        
	}

	// Leaving by back, not the close icon, must also stop the sound and free the player.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		player.release();
	}
}
