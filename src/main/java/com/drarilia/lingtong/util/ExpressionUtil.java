/*
 * Turns matches of a regex in a string into inline image spans. A matched text is used as the name
 * of a field in R.drawable, and that drawable is drawn in place of the text. dealExpression places
 * one image per pass and recurses from the end of that match. getExpressionString compiles the
 * pattern without case sensitivity, starts at offset 0 and swallows any exception, returning
 * whatever spans were set.
 */
package com.drarilia.lingtong.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.drarilia.lingtong.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil
{
	public static void dealExpression(Context mContext,SpannableString spannableString, Pattern patten, int start,int tag) throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			// Matches that begin before start were handled by an earlier pass, so they are
			// skipped.
			if (matcher.start() < start) {
				continue;
			}
			// 按匹配文本查找同名的drawable资源
			Field field;
			try {
				// Reflection on the generated R.drawable class: a match with no drawable of that
				// exact name is left as plain text.
				field = R.drawable.class.getDeclaredField(key);
			} catch (NoSuchFieldException e) {
				continue;
			}
			// The static field value is the resource id; an id of 0 is passed over and the search
			// goes on to the next match.
			int resId = Integer.parseInt(field.get(null).toString());
            if (resId != 0)
            {
                if(tag>0){
                	Drawable drawable = mContext.getResources().getDrawable(resId);
                	float fwidth = 25; 
            		// Images are 25dp square when tag is positive, and 20dp otherwise.
            		int width = dip2px(mContext, fwidth);  //宽度
                	drawable.setBounds(0, 0, width, width);
                	ImageSpan imageSpan = new ImageSpan(drawable,ImageSpan.ALIGN_BOTTOM);
                	int endOffset = matcher.start() + key.length();
                	spannableString.setSpan(imageSpan, matcher.start(), endOffset, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                	if (endOffset < spannableString.length()) {
                		// The rest of the string is handled by a recursive call starting just
                		// after this match, and the break below then ends this loop, so each match
                		// is spanned once.
                		dealExpression(mContext,spannableString, patten, endOffset,tag);
                	}
                }else{
                	Drawable drawable = mContext.getResources().getDrawable(resId);
                	float fwidth = 20; 
            		int width = dip2px(mContext, fwidth);  //宽度
                	drawable.setBounds(0, 0, width, width);
                	ImageSpan imageSpan = new ImageSpan(drawable,ImageSpan.ALIGN_BOTTOM);
                	int endOffset = matcher.start() + key.length();
                	spannableString.setSpan(imageSpan, matcher.start(), endOffset, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                	if (endOffset < spannableString.length()) {
                		dealExpression(mContext,spannableString, patten, endOffset,tag);
                	}
                }
				break;
			}
			
		}
	}
	/**
	 * Converts dp to pixels, rounding to nearest: 25dp on a density of 2.0 gives (int)(50 + 0.5) =
	 * 50.
	 */
	public static int dip2px(Context context, float dipValue) 
    {
	    float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dipValue * scale + 0.5f);
    }
	public static SpannableString getExpressionString(Context context, String str,String zhengze,int tag) {
		SpannableString spannableString = new SpannableString(str);
		Pattern sinaPatten = null;
		sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
		try {
			dealExpression(context, spannableString, sinaPatten, 0,tag);
		} catch (Exception e) {
		}
		return spannableString;
	}
}
