/*
 * A View that paints an ECG strip: a pink minor grid and a red major grid sized from screenWidth
 * and screenHeight, then the samples in list as four vertical traces side by side. onMeasure
 * reports those two fields as the view's size, so they must be set before layout. The grid is
 * computed only when height exceeds width. The setters neither request a new layout nor a redraw.
 */
package com.aldemex.bdk.ecgMeasurement.bluz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DrawHeart extends View {
    private List<Integer> list = new ArrayList<Integer>();
    public int screenHeight = 0;
    public int screenWidth = 0;
    ShapeDrawable mShapeDrawable = null;
    
    public DrawHeart(Context context)
    {
        super(context);
    }
    
    public DrawHeart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
    }
    
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With the default values of 0, the view measures 0 by 0 whatever the parent offers.
        setMeasuredDimension(this.screenWidth, this.screenHeight);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        float allLines = 0F;
        float lineMiniSpace = 0F;
        canvas.drawColor(Color.WHITE);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        int paddingLValue = 4;
        int x = 0;
        int y = 0;
        int lines = 0;
        // In landscape, x, y and both spacings stay 0, so none of the grid loops below run.
        int realLines = 0;
        //只有竖屏时才计算网格大小
        if (this.screenHeight > this.screenWidth)
        {
            // Finds the first multiple of 5 from 10 whose height i*38+4 exceeds screenHeight or
            // whose width i*33+4 exceeds screenWidth. Example: 720 by 1280 gives i=25 (829 px
            // wide); 24 rounds down to 20, so major boxes are 20 px, minor boxes 4 px, and the
            // grid ends at x=664, y=764. Some i always qualifies, however large the screen.
            for (int i = 10; lines == 0; i++)
            {
                x = i * 33 + paddingLValue;
                y = i * 38 + paddingLValue;
                if (y <= this.screenHeight && x <= this.screenWidth)
                {
                    continue;
                }
                
                if ((i % 5) != 0)
                {
                    continue;
                }
                lines = i;
                break;
            }
            // lines is a multiple of 5 from 10 up, so realLines is lines minus 5, at least 5.
            // allLines is the major box size in pixels, and lineMiniSpace is a whole number of at
            // least 1, which keeps the loops below advancing.
            realLines = lines - 1;
            realLines = realLines - realLines % 5;
            allLines = realLines;
            lineMiniSpace = allLines / 5F;
            // The width uses 33 boxes, as the search did; the height uses 38.
            x = (int) (paddingLValue + 33F * allLines);
            y = (int) (paddingLValue + 38F * allLines);
        }
        
        mPaint.setColor(Color.rgb(255, 180, 180));
        // mj is the minor line's index counted from 1, modulo 5, so every fifth line is skipped
        // because a major line is drawn there; with 4 px spacing, x=24 is the first line skipped.
        for (int i = (int) (paddingLValue + lineMiniSpace); i < x; i += (int) lineMiniSpace)
        {
            
            int mj = (((i - paddingLValue - (int) lineMiniSpace)
                    / (int) lineMiniSpace + 1) % 5);
            if (mj != 0)
            {
                canvas.drawLine(i, paddingLValue, i, y, mPaint);
            }
        }
        // Horizontal minor lines follow the same skipping rule, measured from the top padding.
        for (int i = (int) (paddingLValue + lineMiniSpace); i < y; i += (int) lineMiniSpace)
        {
            
            int mj = (((i - paddingLValue - (int) lineMiniSpace)
                    / (int) lineMiniSpace + 1) % 5);
            if (mj != 0)
            {
                canvas.drawLine(paddingLValue, i, x, i, mPaint);
            }
        }
        
        mPaint.setColor(Color.RED);
        // Major lines run from the padding up to x and y inclusive; for a 20 px box that gives 34
        // vertical and 39 horizontal lines, that is 33 by 38 boxes.
        for (int i = paddingLValue; i <= x; i += (int) allLines)
        {
            canvas.drawLine(i, paddingLValue, i, y, mPaint);
        }
        for (int i = paddingLValue; i <= y; i += (int) allLines)
        {
            canvas.drawLine(paddingLValue, i, x, i, mPaint);
        }
        
        /*****将数据分成四段，分四列绘制**********/
        int llength = list.size();
        // Samples are split into four columns of llength / 4 each, and the remainder of up to
        // three goes to the fourth column. An empty list leaves every loop below without
        // iterations, so only the grid is drawn.
        int lsec = llength / 4;
        int lfir = lsec;
        int ltrd = lsec * 2;
        int lfourth = lsec * 3;
        // ge1 is the vertical step per sample, chosen so that one column spans the 38 major boxes:
        // with 20 px boxes and 200 samples (lsec 50), it is 760 / 50 = 15.2 px.
        float ge1 = 38F * allLines / lsec;
        mPaint.setColor(Color.BLACK);
        for (int i = 0; i < lfir; i++)
        {
            // Traces grow upward from the grid bottom y. Each segment joins sample i to i + 1, so
            // a column's last segment ends on the next column's first sample, at the grid top.
            float y1 = y - i * ge1;
            int data = list.get(i);
            float datamv = data;
            
            // The baseline sits 9 major boxes right of the padding, and a sample moves left by one
            // minor box per 4.25 units: with 20 px boxes, a value of 17 lands at 184 - 16 = 168.
            float x1 = 9 * (int) allLines + paddingLValue
                    - lineMiniSpace * datamv / 4.25F;
            
            float y2 = y - (i + 1) * ge1;
            int data2 = list.get(i + 1);
            float datamv2 = data2;
            
            float x2 = 9 * (int) allLines + paddingLValue
                    - lineMiniSpace * datamv2 / 4.25F;
            canvas.drawLine(x1, y1, x2, y2, mPaint);
        }
        /*画笔显示第二个*/
        for (int i = lfir; i < ltrd; i++)
        {
            float y1 = y - (i - lfir) * ge1;
            int data = list.get(i);
            float datamv = data;
            
            // Same mapping with the baseline 15 major boxes in; the columns use 9, 15, 21 and 27,
            // six boxes apart.
            float x1 = 15 * (int) allLines + paddingLValue
                    - lineMiniSpace * datamv / 4.25F;
            
            float y2 = y - (i - lfir + 1) * ge1;
            int data2 = list.get(i + 1);
            float datamv2 = data2;
            
            float x2 = 15 * (int) allLines + paddingLValue
                    - lineMiniSpace * datamv2 / 4.25F;
            canvas.drawLine(x1, y1, x2, y2, mPaint);
        }
        
        /*画笔显示第三个*/
        for (int i = ltrd; i < lfourth; i++)
        {
            float y1 = y - (i - ltrd) * ge1;
            int data = list.get(i);
            float datamv = data;
            
            float x1 = 21 * (int) allLines + paddingLValue
                    - lineMiniSpace * datamv / 4.25F;
            
            float y2 = y - (i - ltrd + 1) * ge1;
            int data2 = list.get(i + 1);
            float datamv2 = data2;
            
            float x2 = 21 * (int) allLines + paddingLValue
                    - lineMiniSpace * datamv2 / 4.25F;
            canvas.drawLine(x1, y1, x2, y2, mPaint);
        }
        
        /*画笔显示第四个*/
        for (int i = lfourth; i < (llength - 1); i++)
        {
            // This loop runs to the second-to-last sample because each step also reads i + 1. With
            // extra samples, this trace continues past the grid top by one step per extra sample.
            float y1 = y - (i - lfourth) * ge1;
            int data = list.get(i);
            float datamv = data;
            
            float x1 = 27 * (int) allLines + paddingLValue
                    - lineMiniSpace * datamv / 4.25F;
            
            float y2 = y - (i - lfourth + 1) * ge1;
            int data2 = list.get(i + 1);
            float datamv2 = data2;
            
            float x2 = 27 * (int) allLines + paddingLValue
                    - lineMiniSpace * datamv2 / 4.25F;
            canvas.drawLine(x1, y1, x2, y2, mPaint);
        }
        
    }
    
    /**
     * Paints four fixed shapes at hard-coded pixel positions on the canvas passed in, apart from
     * the grid and data: a red rectangle, a green oval, a blue four-point polygon and a gradient
     * square.
     */
    public void DrawShape(Canvas canvas)
    {
        mShapeDrawable = new ShapeDrawable(new RectShape());
        mShapeDrawable.getPaint().setColor(0xffff0000);
        Rect bounds = new Rect(5, 250, 55, 280);
        mShapeDrawable.setBounds(bounds);
        mShapeDrawable.draw(canvas);
        
        mShapeDrawable = new ShapeDrawable(new OvalShape());
        mShapeDrawable.getPaint().setColor(0xff00ff00);
        mShapeDrawable.setBounds(70, 250, 150, 280);
        mShapeDrawable.draw(canvas);
        
        //二位点定义的多边形  
        Path path1 = new Path();
        int score = 150;
        path1.moveTo(155, 110); // 此点为多边形的起点  
        path1.lineTo(195, 110);
        path1.lineTo(180, 150);
        
        path1.lineTo(170, 150);
        path1.close(); // 使这些点构成封闭的多边形  
        // PathShape treats the path as lying in a 150 by 150 space and scales it to the 100 by 110
        // bounds set below.
        mShapeDrawable = new ShapeDrawable(new PathShape(path1, score, score));
        mShapeDrawable.getPaint().setColor(0xff0000ff);
        mShapeDrawable.setBounds(100, 170, 200, 280);
        
        mShapeDrawable.draw(canvas);
        
        //矩形渐变色  
        mShapeDrawable = new ShapeDrawable(new RectShape());
        Paint xh_Paint = mShapeDrawable.getPaint();
        // The gradient repeats along the diagonal from (0,0) to (100,100), five colours per cycle.
        Shader mShader = new LinearGradient(0, 0, 100, 100, new int[]{
                Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.LTGRAY
        }, null, Shader.TileMode.REPEAT);
        
        xh_Paint.setShader(mShader);
        mShapeDrawable.setBounds(250, 250, 280, 280);
        mShapeDrawable.draw(canvas);
    }
    
    public List<Integer> getList()
    {
        // Returns the list itself, not a copy, so edits made through it show at the next draw.
        return list;
    }
    
    public void setList(List<Integer> list)
    {
        // Stores the reference only; a null list makes the next onDraw fail at list.size().
        this.list = list;
    }
    
    public int getScreenHeight()
    {
        return screenHeight;
    }
    
    public void setScreenHeight(int screenHeight)
    {
        this.screenHeight = screenHeight;
    }
    
    public int getScreenWidth()
    {
        return screenWidth;
    }
    
    public void setScreenWidth(int screenWidth)
    {
        this.screenWidth = screenWidth;
    }
}
