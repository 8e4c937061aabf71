/*
 * Lets the user edit one profile value and hand it back to the calling screen. The caller passes
 * the current value as "msg" and a "title" extra. When the title equals "姓名", name_xiugai is shown
 * and filled. For any other title, shenhao_xiugai is used instead. Confirming returns the edited
 * text under the key "name" with result code 10. The back icon closes the screen without setting a
 * result.
 */
package com.example.tiaoqinghuishou_sell;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fphs.tiaoqinghuishou_sell.R;

public class GeRenXinXiDetail  extends Activity implements View.OnClickListener{
    private ImageView iv_left;
    private TextView tv_center;
    private TextView tv_right;

    private String title;
    private String msg;

    private EditText name_xiugai;
    private EditText shenhao_xiugai;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gerenxinxidetail);
        msg=getIntent().getStringExtra("msg");
        title=getIntent().getStringExtra("title");
        findviewbyid();
        setonclick();
    }

    private void findviewbyid() {
        tv_center= (TextView) findViewById(R.id.tv_center);
        tv_center.setVisibility(View.VISIBLE);
        tv_center.setText(title);
        tv_center.setTextColor(Color.WHITE);


        iv_left= (ImageView) findViewById(R.id.iv_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.drawable.iv_fanhui);

        tv_right= (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("确定");
        tv_right.setTextColor(Color.WHITE);

        name_xiugai= (EditText) findViewById(R.id.name_xiugai);
        shenhao_xiugai= (EditText) findViewById(R.id.shenhao_xiugai);

        // The "title" extra must be present, because equals is called on it here and again in
        // onClick. The same comparison decides which EditText is shown now and which one is read
        // on confirm, so the two places must stay in step.
        if (title.equals("姓名")){
            name_xiugai.setVisibility(View.VISIBLE);
            name_xiugai.setText(msg);
        }else {
            shenhao_xiugai.setVisibility(View.VISIBLE);
            shenhao_xiugai.setText(msg);
        }
    }

    private void setonclick() {
        iv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left:
                // No setResult call is made on this path, so the caller gets Android's default
                // RESULT_CANCELED and no data.
                finish();
                break;
            case R.id.tv_right:
                if (title.equals("姓名")){
                    Intent intent=new Intent();
                    intent.putExtra("name",name_xiugai.getText().toString());
                    // Both branches use result code 10 and the key "name". The caller can only
                    // tell them apart by the title it sent.
                    setResult(10,intent);
                }else {
                    Intent intent=new Intent();
                    intent.putExtra("name",shenhao_xiugai.getText().toString());
                    setResult(10,intent);
                }
                finish();
                break;
        }
    }
}
