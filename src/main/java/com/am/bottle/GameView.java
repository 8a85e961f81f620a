/*
 * Draws a wheel split into equal sectors, one per player, with a number in each sector, and can
 * highlight one number. The constructor works out the boundary line end points and the label
 * positions around the display centre once; onDraw only paints them. GameScreen passes the
 * bottle's total rotation to highlightFallingSectorNumber, which picks the sector index, sets the
 * highlight flag and forces a redraw.
 */
package com.am.bottle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class GameView extends View {
    private static final String TAG = GameView.class.getName();

    private final Handler handler = new Handler();

    private Paint linesPaint = new Paint();
    private Paint digitPaint = new Paint();

    private boolean isHighlightFallingSectorNumber;
    private int fallingSectorNumber;
    private double bottleRotationAngle;

    /**
     * When run, clears the highlight and redraws, so every number is white again.
     */
    private Runnable removeFallingSectorHighlightRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "run");
            isHighlightFallingSectorNumber = false;
            invalidate();
        }
    };

    private Coordinate[] pointsOnCircleCoordinates;
    private Coordinate[] digitPointsOnCircleCoordinates;

    private Map<Integer, Coordinate> sectorNumberWithCoordinateMap = new HashMap<Integer, Coordinate>();


    /**
     * Length in pixels of each boundary line; labels sit at a third of it, 200 px from the centre.
     */
    private static final int RADIUS = 600;

    private double screenCenterX;
    private double screenCenterY;

    public int playersNumber;

    public GameView(final Context context, int playersNumber) {
        super(context);
        screenCenterX = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth()/2;
        screenCenterY = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight()/2;

        // Counts outside 2 to 8 fall back to 2; the parameter is then overwritten so the arrays
        // and the loop use the clamped value.
        if (playersNumber >= 2 && playersNumber <= 8) {
            this.playersNumber = playersNumber;
        } else {
            this.playersNumber = 2;
        }
        playersNumber = this.playersNumber;

        pointsOnCircleCoordinates = new Coordinate[playersNumber];
        digitPointsOnCircleCoordinates = new Coordinate[playersNumber];
        initPaint();

        // sectors start at the top of the circle
        double startPoint = Math.PI / 2;

        for (int i = 0; i < playersNumber; i++) {
            // Boundary i sits at angle 2πi/n shifted back by π/2. Because y grows downward,
            // boundary 0 points straight up and the rest follow clockwise: for 4 players, up,
            // right, down, left.
            double angle = ((Math.PI * 2.0 * i / playersNumber) - startPoint);
            // Labels sit 18 degrees (π/10) past their boundary line, so even with 8 sectors of 45
            // degrees they fall inside the sector, not on the line.
            double angleDigit = angle + (Math.PI / 10.);
            double x = (RADIUS) * Math.cos(angle) + screenCenterX;
            double y = (RADIUS) * Math.sin(angle) + screenCenterY;
            double xDigit = (RADIUS / 3) * Math.cos(angleDigit) + screenCenterX;
            double yDigit = (RADIUS / 3) * Math.sin(angleDigit) + screenCenterY;
            Coordinate pointOnCircleCoordinate = new Coordinate(x, y);
            pointsOnCircleCoordinates[i] = pointOnCircleCoordinate;

            Coordinate digitPointOnCircleCoordinate = new Coordinate(xDigit, yDigit);
            sectorNumberWithCoordinateMap.put(i, digitPointOnCircleCoordinate);
        }
    }

    public void highlightFallingSectorNumber(double bottleRotationAngle) {
        this.bottleRotationAngle = bottleRotationAngle %360;
        // Each sector spans 360/n degrees. With 4 players and 1000 degrees, 1000 % 360 = 280 and
        // 280 / 90 = 3.1, which truncates to sector 3.
        fallingSectorNumber = (int) (this.bottleRotationAngle/(360.0/playersNumber));
        isHighlightFallingSectorNumber = true;
        invalidate();
    }

    private void initPaint() {
        linesPaint.setColor(Color.WHITE);
        linesPaint.setStrokeWidth(3);

        digitPaint.setColor(Color.WHITE);
        digitPaint.setTextSize(70);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Coordinate pointOnCircleCoordinate : pointsOnCircleCoordinates) {
            canvas.drawLine((float) screenCenterX, (float) screenCenterY, (float) pointOnCircleCoordinate.getX(), (float) pointOnCircleCoordinate.getY(), linesPaint);
        }

        for (Map.Entry<Integer, Coordinate> sectorNumberWithCoordinateEntry : sectorNumberWithCoordinateMap.entrySet()) {
            Integer sectorNumber = sectorNumberWithCoordinateEntry.getKey();
            Coordinate sectorNumberCoordinate = sectorNumberWithCoordinateEntry.getValue();
            if (isHighlightFallingSectorNumber) {
                if (sectorNumber == fallingSectorNumber) {
                    // The highlighted number is painted blue, then the shared paint is set back so
                    // the remaining numbers stay white.
                    digitPaint.setColor(Color.BLUE);
                    canvas.drawText(String.valueOf(sectorNumber), (float) sectorNumberCoordinate.getX(), (float) sectorNumberCoordinate.getY(), digitPaint);
                    digitPaint.setColor(Color.WHITE);
                } else {
                    canvas.drawText(String.valueOf(sectorNumber), (float) sectorNumberCoordinate.getX(), (float) sectorNumberCoordinate.getY(), digitPaint);
                }
            } else {
                canvas.drawText(String.valueOf(sectorNumber), (float) sectorNumberCoordinate.getX(), (float) sectorNumberCoordinate.getY(), digitPaint);
            }
        }
    }
}
