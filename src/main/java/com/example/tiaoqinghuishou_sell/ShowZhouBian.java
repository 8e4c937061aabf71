package com.example.tiaoqinghuishou_sell;

/**
 * The order detail opened from the home list; the same screen as XiaoXiDetail. PlayMusic's
 * ShowZhouBian.handler is XiaoXiDetail's static handler, inherited.
 */
public class ShowZhouBian extends XiaoXiDetail {
}
