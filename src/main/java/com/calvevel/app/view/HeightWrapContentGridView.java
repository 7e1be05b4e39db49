/*
 * GridView that, when its layout height is wrap_content, replaces the parent's height spec with a
 * very large AT_MOST bound. The grid is then measured tall enough for all its rows.
 */
package com.calvevel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class HeightWrapContentGridView extends GridView {

    public HeightWrapContentGridView(Context context) {
        super(context);
    }
    
    public HeightWrapContentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeightWrapContentGridView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec = heightMeasureSpec;
        
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT)
        {
          // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two to
          // fit in the remaining bits.
          heightSpec = MeasureSpec.makeMeasureSpec( Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST );
        }
        
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

}
