/*
 * Shows a tile-by-tile reveal slideshow of gallery images on a SurfaceView, drawn by its own
 * background thread. reload fills rows from the Gallery and Images tables, and resume starts the
 * thread. While running is true and the surface is valid, the thread's loop calls draw about every
 * timeMove milliseconds. On the first frame startSetting lays out a grid of square cells and
 * caches a background bitmap. Each later frame copies that background and reveals one more random
 * tile of the current image; once no tile is hidden, it waits countSleep frames and then slices
 * the next image into tiles, while the getters report the keys of the image currently shown.
 */
package com.taldavik.shoplibs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import arb.mhm.arbsqlserver.ArbDbCursor;

import java.util.Random;

public class ArbViewGallery extends SurfaceView implements SurfaceHolder.Callback, Runnable{

    /**
     * Receives this class's diagnostic messages; its body is empty, so calling it has no effect.
     */
    public static void addMes(String mes){
    }

    /**
     * Milliseconds between frames, used both as the busy-wait threshold and as the sleep after
     * each draw; reload sets it to 1.
     */
    public int timeMove = 100;

    /**
     * Screen rectangles indexed [row][col], whereas isDraw and bmpGallery are indexed [col][row].
     */
    private Rect[][] cell;
    /**
     * startSetting resets colCount to 10 and derives rowCount from the canvas, so these starting
     * values apply only before the first frame.
     */
    private int colCount = 50;
    public  int   rowCount = 8;
    /**
     * Outer bounds of the whole grid, from the top-left cell to the bottom-right cell; painted
     * gray under the cells.
     */
    private Rect rectBorder;

    /**
     * Number of frames counted after the current image is fully revealed before the next image is
     * loaded.
     */
    public int countSleep = 200;

    private Bitmap bmpBackground;

    /**
     * ARGB colour of unrevealed cells; reload replaces it with the company's galaryLCD value.
     */
    public int lightOff = 0xFF47212C;

    /**
     * One entry per loaded gallery image; indexGallery selects the current one.
     */
    public AppClass.GalleryRow[] rows;

    /**
     * Tiles of the current image, indexed [col][row]; reloadGallery rebuilds them and isDraw in
     * step.
     */
    public Bitmap[][] bmpGallery;
    public boolean[][] isDraw;

    private Thread thread = null;
    public boolean running = false;
    /**
     * While true, the next drawGallery call performs layout instead of drawing; restart sets it so
     * the grid is rebuilt.
     */
    public boolean isStartDraw = true;
    private int indexGallery = 0;
    /**
     * Counts frames since the current image was fully revealed; reloadGallery resets it to 0.
     */
    private int indexSleep = 0;

    /**
     * Obtained at field initialization; draw and runThread use this holder, not the ones passed to
     * the callbacks.
     */
    public SurfaceHolder holder = getHolder();

    public ArbViewGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Copies each result row's image bitmap and three keys into rows, sized from the cursor's row
     * count.
     */
    public void reload() throws Exception{
        // rowCount set here is replaced by startSetting on the first frame; timeMove and lightOff
        // keep these values.
        timeMove = 1;
        rowCount = 4;
        running = true;
        lightOff = TypeApp.typeCompany.galaryLCD;
        // Global.getFieldName1 supplies the column aliased as Name; only IsView = 1 rows are kept,
        // ordered by Ord then Number, and the inner join drops gallery rows with no Images entry.
        String sql = " select Gallery.GUID, Number, "+Global.getFieldName1()+" as Name, GroupGUID, MaterialGUID, IsImage, Images.Data from Gallery "+
                " inner join Images on Images.GUID = Gallery.GUID "+
                " where IsView = 1 "+
                " order by Ord, Number";
        ArbDbCursor cursor = Global.con.rawQuery(sql);
        // Starts at -1 and is incremented before use, so the first row lands in rows[0].
        int index = -1;
        try{
            rows = new AppClass.GalleryRow[cursor.getCountRow()];
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                index++;
                rows[index] = new AppClass.GalleryRow();
                rows[index].bmp = cursor.getBitmap("Data");
                rows[index].guid = cursor.getStr("GUID");
                rows[index].groupGUID = cursor.getStr("GroupGUID");
                rows[index].materialGUID = cursor.getStr("MaterialGUID");
                cursor.moveToNext();
            }
        }
        finally{
            // Runs in finally, so the cursor is closed even when reading a bitmap throws.
            if (cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Frees the cached background, forces a fresh layout on the next frame and starts a new
     * drawing thread.
     */
    public void restart() {
        try{
            freeBitmap(bmpBackground);
            bmpBackground = null;
            isStartDraw = true;
            this.resume();
        }
        catch(Exception ex){
            addMes(ex.getMessage());
        }
    }

    /**
     * Each call creates and starts a new thread; pause should stop the previous one first, or two
     * loops would draw at once.
     */
    public void resume(){
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Clears running so the loop exits, then joins the thread, retrying after each interrupt until
     * the join completes; resume must have created the thread.
     */
    public void pause(){
        running = false;
        boolean retry = true;
        while(retry)
        {
            try{
                thread.join();
                retry = false;
            }catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) { }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}

    @Override
    public void run(){
        runThread();
    }

    /**
     * The loop ends only after running turns false; while the surface is invalid it keeps polling
     * without drawing or sleeping.
     */
    public void runThread(){
        long oldTime = System.currentTimeMillis();

        while(running){
            if (holder.getSurface().isValid()) {
                long curTime = System.currentTimeMillis();
                // busy-wait until timeMove ms have passed since the last frame
                while(true){
                    curTime = System.currentTimeMillis();
                    if (curTime - oldTime >= timeMove)  break;
                }
                draw();
                try{
                    Thread.sleep(timeMove);
                }
                catch(InterruptedException e){
                    e.printStackTrace();
                }
                // oldTime takes the time read before this frame's draw, so the next wait counts
                // from before the draw and the sleep.
                oldTime = curTime;
            }
        }
    }

    /**
     * Posts the canvas in finally, so a locked canvas is released even if drawing throws; drawing
     * happens while holding the holder's monitor.
     */
    public void draw(){
        Canvas canvas = null;
        try{
            if(holder == null) return;
            canvas = holder.lockCanvas();
            synchronized(holder){
                if(canvas == null) return;
                drawGallery(canvas);
            }
        }
        catch (Exception ex) {
            addMes(ex.getMessage());
        }
        finally {
            try{
                if(canvas != null) holder.unlockCanvasAndPost(canvas);
            }
            catch (Exception ex) {
                addMes(ex.getMessage());
            }
        }
    }

    private void startSetting(Canvas canvas)  {
        try{
            // Cleared before any step that can fail, so layout runs once per restart rather than
            // on every frame.
            isStartDraw = false;
            colCount = 10;
            // Fits as many square cells of width/10 as the height allows; e.g. a 1000x1850 canvas
            // gives 100-pixel cells and 18 rows.
            rowCount = canvas.getHeight() / (canvas.getWidth() / colCount);
        }
        catch (Exception ex) {
            addMes(ex.getMessage());
            return;
        }
        try{
            cell = new Rect[rowCount][colCount];
        }
        catch (Exception ex) {
            addMes(ex.getMessage());
            return;
        }

        // The integer division runs before widening, so the leftover width becomes the margin;
        // e.g. width 1005 gives cellSize 100 and startX 2.5, and height 1850 with 18 rows gives
        // startY 25.
        double cellSize = canvas.getWidth()/colCount;
        double startX = (canvas.getWidth() - colCount * cellSize)/2;
        double startY = (canvas.getHeight() - rowCount * cellSize)/2;
        try{
            double xx = startX;
            double yy;
            for(int col = 0; col < colCount; col++){
                yy = startY;
                for(int row = 0; row < rowCount; row++){
                    cell[row][col] = new Rect((int)xx, (int)yy, (int)(xx + cellSize), (int)(yy + cellSize));
                    yy += cellSize;
                }
                xx += cellSize;
            }

            // Needs at least one row; the frame spans from cell[0][0] to the last cell.
            rectBorder = new Rect(cell[0][0].left, cell[0][0].top, cell[rowCount-1][colCount-1].right, cell[rowCount-1][colCount-1].bottom);

            // The background needs cell and rectBorder, and startIndex runs last so tiles are cut
            // at the final colCount and rowCount.
            drawBackgound(canvas);

            startIndex();
        }
        catch (Exception ex) {
            addMes(ex.getMessage());
        }
    }

    /**
     * Paints the background colour, the gray frame and each cell in lightOff into bmpBackground
     * once, then copies it to this canvas; later frames reuse that bitmap instead of redrawing
     * cells.
     */
    private void drawBackgound(Canvas canvas){
        bmpBackground = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(bmpBackground);
        tmpCanvas.drawColor(getResources().getColor(R.color.background));
        drawRectangle(tmpCanvas, rectBorder, 0xFF696969);
        for(int col = 0; col < colCount; col++){
            for(int row = 0; row < rowCount; row++){
                drawRectangle(tmpCanvas, cell[row][col], lightOff);
            }
        }

        Rect dstRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(bmpBackground, null, dstRect, null);
    }

    private void drawRectangle(Canvas canvas, Rect rect, int color){
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
    }

    /**
     * Restarts the slideshow at the first loaded row.
     */
    private void startIndex(){
        indexGallery = 0;
        reloadGallery();
    }

    /**
     * Per frame: copy the cached background, reveal one random hidden tile, or count a wait frame
     * and advance after more than countSleep of them, then draw the revealed tiles into their
     * cells.
     */
    private void drawGallery(Canvas canvas)  {
        try{
            if(isStartDraw){
                startSetting(canvas);
                return;
            }

            Rect dstRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(bmpBackground, null, dstRect, null);

            if(checkGallery()){
                randomGallery();
            }
            else{
                indexSleep++;
                if(indexSleep > countSleep){
                    indexGallery++;
                    // Wraps to the first image after the last, so the slideshow loops.
                    if(indexGallery >= rows.length) indexGallery = 0;
                    reloadGallery();
                }
            }

            for(int col = 0; col < colCount; col++){
                for(int row = 0; row < rowCount; row++){
                    if(isDraw[col][row]) canvas.drawBitmap(bmpGallery[col][row], null, cell[row][col], null);
                }
            }
        }
        catch (Exception ex) {
            addMes(ex.getMessage());
        }
    }

    /**
     * Skips null and already-recycled bitmaps, so it can be called twice on the same bitmap.
     */
    public void freeBitmap(Bitmap bmp){
        if(bmp == null) return;
        if(!bmp.isRecycled()){
            bmp.recycle();
        }
    }

    /**
     * Uses the current colCount and rowCount, the same sizes reloadGallery allocated with.
     */
    public void freeGallery(){
        try{
            if(bmpGallery == null) return;
            for(int col = 0; col < colCount; col++){
                for(int row = 0; row < rowCount; row++){
                    freeBitmap(bmpGallery[col][row]);
                    bmpGallery[col][row] = null;
                }
            }
            bmpGallery = null;
        }
        catch(Exception ex){
            addMes("Error00: "+ex.getMessage());
        }
    }

    /**
     * Cuts the current image into colCount by rowCount equal tiles, each hidden at first; e.g. an
     * 805x400 image with 10x4 tiles gives 80x100 tiles, and the rightmost 5 pixel columns are not
     * copied.
     */
    public void reloadGallery(){
        try{
            freeGallery();

            addMes("reloadGallery");
            indexSleep = 0;
            Bitmap bmpFill = rows[indexGallery].bmp;

            isDraw = new boolean[colCount][rowCount];

            bmpGallery = new Bitmap[colCount][rowCount];
            int fillWidth = bmpFill.getWidth() / colCount;
            int fillHeight = bmpFill.getHeight() / rowCount;

            for(int col = 0; col < colCount; col++){
                for(int row = 0; row < rowCount; row++){
                    isDraw[col][row] = false;
                    bmpGallery[col][row] = Bitmap.createBitmap(fillWidth, fillHeight, Bitmap.Config.ARGB_8888);
                }
            }

            Rect dstRect = new Rect(0, 0, fillWidth, fillHeight);
            for(int col = 0; col < colCount; col++){
                for(int row = 0; row < rowCount; row++){
                    int left = col * fillWidth;
                    int top = row * fillHeight;
                    // Source region for tile (col,row) is offset by whole tile sizes from the
                    // image origin and copied unscaled into that tile's bitmap.
                    Rect scrRect = new Rect(left, top, left + fillWidth, top + fillHeight);
                    Canvas canvas = new Canvas(bmpGallery[col][row]);
                    canvas.drawBitmap(bmpFill, scrRect, dstRect, null);
                }
            }
        }
        catch(Exception ex){
            addMes("Error00: "+ex.getMessage());
        }
    }

    /**
     * Picks random cells until it finds a hidden one and reveals it; drawGallery calls it only
     * after checkGallery found a hidden tile, so the loop ends.
     */
    public void randomGallery(){
        try{
            Random rnd = new Random();
            int col, row;
            boolean searching = true;
            while(searching){
                col = rnd.nextInt(colCount);
                row = rnd.nextInt(rowCount);
                if(!isDraw[col][row]){
                    isDraw[col][row] = true;
                    searching = false;
                }
            }
        }
        catch(Exception ex){
            addMes(ex.getMessage());
        }
    }

    /**
     * Returns false on an exception such as isDraw not yet built, which drawGallery treats as
     * fully revealed.
     */
    public boolean checkGallery(){
        try{
            for(int col = 0; col < colCount; col++){
                for(int row = 0; row < rowCount; row++){
                    if(!isDraw[col][row]) return true;
                }
            }
            return false;
        }
        catch(Exception ex){
            addMes(ex.getMessage());
            return false;
        }
    }

    /**
     * Returns "" on any exception, such as rows not yet loaded.
     */
    public String getGUID(){
        try{
            return rows[indexGallery].guid;
        }
        catch(Exception ex){
            addMes(ex.getMessage());
            return "";
        }
    }

    public String getGroupGUID(){
        try{
            return rows[indexGallery].groupGUID;
        }
        catch(Exception ex){
            addMes(ex.getMessage());
            return "";
        }
    }

    public String getMaterialGUID(){
        try{
            return rows[indexGallery].materialGUID;
        }
        catch(Exception ex){
            addMes(ex.getMessage());
            return "";
        }
    }

    /**
     * Frees the source bitmap of each loaded row through Global.freeBitmap; tiles and the
     * background are freed by freeGallery and restart.
     */
    public void destroy(){
        try{
            if(rows == null) return;
            for(int i = 0; i < rows.length; i++){
                if(rows[i] == null) continue;
                if(rows[i].bmp == null) continue;
                Global.freeBitmap(rows[i].bmp);
                rows[i].bmp = null;
            }
        }
        catch(Exception ex){
            Global.addError("Error112", ex);
        }
    }

}
