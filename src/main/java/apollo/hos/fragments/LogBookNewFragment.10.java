package apollo.hos.fragments;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;
import bussinessLogic.EventBL;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IDelegateLogEditOnClick;
import interfaces.IDelegateLogListOnclick;
import interfaces.IUpdateLocationSelected;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import modelClasses.Coordinates;
import modelClasses.PointLogbook;
import modelClasses.event.Event;

import services.ApolloLogger;
import utils.Utils;
import utilsGraph.TimeFormatter;

public class LogBookNewFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, IDelegateLogEditOnClick, IUpdateLocationSelected, IDelegateDatePicker, IDelegateAdjusterTaskControl, IDelegateLogListOnclick {
    private final String TAG = LogBookNewFragment.class.getSimpleName();
    private boolean moveAction;
    private boolean upAction;
    private boolean drawAction;
    private boolean loadData;
    private List<Event> duties;
    private long startTimestamp;
    private long endTimestamp;
    LogbookTabActivity activity;
    Paint brushColorRed;
    private DashPathEffect dashPathEffect;
    private AlertDialog alertDialogTime;
    private LinearLayout llParentParentR3;
    private float totalOFF;
    private float totalSB;
    private float totalD;
    private float totalON;
    Rect rectangleExemption;

    Bitmap exemptionHorizontal;
    Bitmap exemptionVertical;
    TimeFormatter timeFormatterHour;
    List<PointLogbook> pointList;
    List<PointLogbook> pointListFilter;
    List<PointLogbook> pointListExemption;
    private TextView tvTotalON;
    private TextView tvTotalD;
    private TextView tvTotalSB;
    private TextView tvTotalOff;
    float withCanvas;
    float highCanvas;
    float withRow;
    float withColumn;


    /**
     * Scans forward from the entry after currentDutiesIndex, among entries before the last one,
     * for the first event whose code differs from currentSetEvent and whose x position is not left
     * of currentEventStartPos. Returns null when none matches or when an exception is logged.
     */
    private Event getNextChangeEvent(Event currentSetEvent, int currentDutiesIndex, int  currentEventStartPos ){
        // Buscar el siguiente evento con distinto código que no empiece antes de la posición actual.
        float nextEventStartPos;
        Event nextChangeEvent = null;

        try{
            while (++currentDutiesIndex <  (duties.size() - 1)){
                nextChangeEvent = duties.get(currentDutiesIndex);
                nextEventStartPos = EventBL.GetXFromTimestamp(nextChangeEvent.getTimestamp(), startTimestamp, withCanvas);
                if (currentSetEvent.getEventCode()  !=  nextChangeEvent.getEventCode()   &&  nextEventStartPos >= currentEventStartPos ){
                    return nextChangeEvent;
                }
            }
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG+".getNextChangeEvent: " , e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;

    }

    /**
     * Any dialog already showing is dismissed first, so only one is on screen. It cannot be
     * cancelled by back or an outside touch; only the OK button closes it.
     */
    private void ShowWrongPositionDialog(String title, String message) {

        try{
            if (alertDialogTime != null) {
                if (alertDialogTime.isShowing()) {
                    alertDialogTime.dismiss();
                }
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);

            dialogBuilder.setTitle(title);
            dialogBuilder.setMessage(message);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            alertDialogTime = dialogBuilder.create();
            alertDialogTime.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
            alertDialogTime.show();

        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG+".ShowWrongPositionDialog: " , e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }


    public class LogbookView extends View {

        Canvas canvas;
        Bitmap logbookBitmap = null;

        public LogbookView(Context mainContext) {
            super(mainContext);
        }

        /**
         * Text width scales linearly with text size, so it is measured once at 48 and scaled. For
         * example, if the text is 120 px wide at 48, a 50 px target gives 48 * 50 / 120 = 20.
         */
        private void setTextSizeForWidth(Paint paint, float desiredWidth,
                                         String text) {

            // Pick a reasonably large value for the test. Larger values produce
            // more accurate results, but may cause problems with hardware
            // acceleration.
            final float testTextSize = 48f;
            paint.setTextSize(testTextSize);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);

            // Calculate the desired size as a proportion of our testTextSize.
            float desiredTextSize = testTextSize * desiredWidth / bounds.width();

            // Set the paint for that size.
            paint.setTextSize(desiredTextSize);
        }


        public Canvas getCanvas() {
            return canvas;
        }

        public void setCanvas(Canvas canvas) {
            this.canvas = canvas;
        }


        /**
         * Renders llParentParentR3 from its drawing cache, saves it as a PNG named with the
         * current milliseconds, and returns it; returns null if the file cannot be written. The
         * quality value 100 has no effect on PNG output.
         */
        public Bitmap getChartBitmap(){

            try {
                File dir = Utils.getAlbumStorageDirHOS();
                // Create an image file name
                String timeStamp = String.format("Logbook_%d.png", System.currentTimeMillis());
                File imageFile = new File(dir, timeStamp);
                FileOutputStream output = new FileOutputStream(imageFile);

                llParentParentR3.buildDrawingCache();

                logbookBitmap = llParentParentR3.getDrawingCache();

                logbookBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                output.flush();
                output.close();

            } catch (IOException e) {
                return null;
            }

            return logbookBitmap;
        }


        @Override
        public void onDraw(Canvas canvas) {

            try{

                timeFormatterHour = new TimeFormatter();
                // Las marcas de detalle dividen cada columna en cuartos
                int middle = 4;
                this.canvas = canvas;

                withCanvas = canvas.getWidth();
                highCanvas = canvas.getHeight();
                // One column per hour and four duty rows; for example, a 960 x 200 canvas gives 40
                // px columns and 50 px rows.
                withColumn = withCanvas / 24.0f;
                withRow = highCanvas / 4.0f;
                // Totals are in hours and are rebuilt from the filtered points on each pass;
                // keeping them across passes would count every segment again.
                totalOFF = 0;
                totalSB = 0;
                totalD = 0;
                totalON = 0;
                tvTotalOff.setText("00:00");
                tvTotalSB.setText("00:00");
                tvTotalD.setText("00:00");
                tvTotalON.setText("00:00");


                // Created only when no bitmap exists yet; getChartBitmap also assigns this field,
                // so after an export the drawing-cache bitmap is kept.
                if (logbookBitmap == null) {
                    logbookBitmap = Bitmap.createBitmap((int) withCanvas, (int) highCanvas, Bitmap.Config.ARGB_8888);
                }

                //Carga inicial de los datos
                if (!loadData) {
                    refreshDataCollection();
                    loadData = true;
                }

                Paint brush = new Paint();
                brush.setARGB(255, 10, 10, 10);
                Paint textPaint = new Paint();
                textPaint.setARGB(255, 10, 10, 10);
                textPaint.setStyle(Paint.Style.STROKE);
                //Columns
                for (int i = 0; i < 24; i++) {
                    if (i == 0) {
                        canvas.drawLine(0, 0, 0, highCanvas, brush);
                    } else {
                        canvas.drawLine(i * withColumn, 0, i * withColumn, highCanvas, brush);
                    }

                }
                //Rows
                for (int i = 0; i < 5; i++) {
                    if (i == 0) {
                        canvas.drawLine(0, 0, withCanvas, 0, brush);
                    } else {
                        canvas.drawLine(0, i * withRow, withCanvas, i * withRow, brush);
                    }
                }

                rowDetail:

                { //Row Detail
                    // Quarter-hour ticks hang from the top of each row: the 15 and 45 minute ticks
                    // are withRow / 5 tall and the 30 minute tick is withRow / 4 tall, so with 50
                    // px rows they are 10 px and 12.5 px.
                    for (int i = 0; i < 4; i++) {

                        for (int j = 0; j < 24; j++) {

                            if (i == 0 && j == 0) {
                                canvas.drawLine(withColumn / middle * 1, i, withColumn / middle * 1, (withRow / 5f), brush);
                                canvas.drawLine(withColumn / middle * 2, i, withColumn / middle * 2, withRow / middle, brush);
                                canvas.drawLine(withColumn / middle * 3, i, withColumn / middle * 3, (withRow / 5f), brush);
                            } else {
                                canvas.drawLine((withColumn / middle * 1) + (j * withColumn), i * (withRow), (withColumn / middle * 1) + (j * withColumn), (withRow / 5f) + (i * withRow), brush);
                                canvas.drawLine((withColumn / middle * 2) + (j * withColumn), i * (withRow), (withColumn / middle * 2) + (j * withColumn), withRow / middle + ((i * withRow)), brush);
                                canvas.drawLine((withColumn / middle * 3) + (j * withColumn), i * (withRow), (withColumn / middle * 3) + (j * withColumn), (withRow / 5f) + (i * withRow), brush);
                            }
                        }
                    }

                } //Row Detail

                pointPainter:
                { // painter points

                    //Circle of points
                    Paint circlePen = new Paint();
                    circlePen.setStyle(Paint.Style.FILL);
                    circlePen.setColor(Color.parseColor("#4CAF50"));

                    int currentEventType = 0;
                    // Raw segments are drawn only while a draw is requested and no touch move or
                    // release is in progress. A circle marks each point whose event code differs
                    // from the previous segment's; currentEventType starts at 0, so the first
                    // point gets one unless its code is 0.
                    for (int i = 0; (i < pointList.size() - 1) && (!upAction) && (!moveAction) && (drawAction); i++) {

                        final PointLogbook startPoint;
                        final PointLogbook endPoint;
                        final Coordinates coordStartPoint;
                        final Coordinates coordEndPoint;

                        final int eventCode;

                        startPoint = pointList.get(i);
                        endPoint = pointList.get(i + 1);

                        coordStartPoint = startPoint.getCoordinates();
                        coordEndPoint = endPoint.getCoordinates();

                        eventCode = startPoint.getEventCode();
                        canvas.drawLine(coordStartPoint.x, coordStartPoint.y, coordEndPoint.x, coordEndPoint.y, brushColorRed);

                        if (eventCode != currentEventType) {
                            canvas.drawCircle(coordStartPoint.x, coordStartPoint.y, 5, circlePen);
                        }
                        currentEventType = eventCode;
                    }
                    //Se dibuja los puntos para rellenado
                    if (!moveAction && drawAction) {
                        CreateFilterList();
                        FillFakePoint();
                    }
                    circlePen.setStyle(Paint.Style.FILL);
                    circlePen.setColor(Color.parseColor("#4CAF50"));
                    brushColorRed.setColor(Color.parseColor("#EAEAEA"));
                    for (int i = 0; i < pointListFilter.size() - 1; i++) {

                        final PointLogbook startPoint;
                        final PointLogbook endPoint;
                        final Coordinates coordStartPoint;
                        final Coordinates coordEndPoint;

                        final int eventCode;
                        final int eventType;
                        float medX;
                        float medY;

                        startPoint = pointListFilter.get(i);
                        endPoint = pointListFilter.get(i + 1);

                        coordStartPoint = startPoint.getCoordinates();
                        coordEndPoint = endPoint.getCoordinates();

                        eventCode = startPoint.getEventCode();

                        medX = (coordStartPoint.x + coordEndPoint.x) / 2;
                        medY = (coordStartPoint.y + coordEndPoint.y) / 2;

                        eventType = startPoint.getEventType();

                        // Type-3 points with event code 1 or 2, other than middle points, are
                        // drawn dashed blue; any other point is drawn as a solid black line with a
                        // green circle.
                        if (eventType == 3 && !startPoint.isMiddlePoint()) {
                            if (startPoint.getEventCode() == 1) {
                                brushColorRed.setARGB(255, 27, 119, 193);
                                brushColorRed.setPathEffect(dashPathEffect);
                            } else if (startPoint.getEventCode() == 2) {
                                brushColorRed.setARGB(255, 27, 119, 193);
                                brushColorRed.setPathEffect(dashPathEffect);
                            }
                        } else {
                            circlePen.setColor(Color.GREEN);
                            brushColorRed.setColor(Color.BLACK);
                            brushColorRed.setPathEffect(null);
                        }
                        canvas.drawLine(coordStartPoint.x, coordStartPoint.y, coordEndPoint.x, coordEndPoint.y, brushColorRed);
                        canvas.drawCircle(coordStartPoint.x, coordStartPoint.y, 5, circlePen);

                        //Calculate Time
                        if (startPoint.getEventCode() == endPoint.getEventCode()) {
                            textPaint.setColor(Color.BLACK);
                            String timeResult = endPoint.getTimeDiff(timeFormatterHour, startPoint.getTimestamp());
                            setTextSizeForWidth(textPaint, 50f, timeResult);
                            canvas.drawText(timeResult, medX - 12, medY - 8, textPaint);

                            //Sumar duraciones de estados
                            float timeDiff = (float) ((endPoint.getTimestamp() - startPoint.getTimestamp()) / (3600.0));
                            switch (startPoint.getEventName()) {
                                case "OFF":
                                    totalOFF += timeDiff;
                                    String timeResultOff = timeFormatterHour.getFormattedValue(totalOFF);
                                    tvTotalOff.setText(timeResultOff);
                                    break;
                                case "SB":
                                    totalSB += timeDiff;
                                    String timeResultSB = timeFormatterHour.getFormattedValue(totalSB);
                                    tvTotalSB.setText(timeResultSB);
                                    break;
                                case "D":
                                    totalD += timeDiff;
                                    String timeResultD = timeFormatterHour.getFormattedValue(totalD);
                                    tvTotalD.setText(timeResultD);
                                    break;
                                case "ON":
                                case "YM":
                                    totalON += timeDiff;
                                    String timeResultON = timeFormatterHour.getFormattedValue(totalON);
                                    tvTotalON.setText(timeResultON);
                                    break;
                            }
                        }
                        if (moveAction) {

                        } else {

                        }


                    }

                    //Crear punto final según la fecha y hora actual
                    ///Cargar punto actual (end)
                    if (pointListFilter.size() > 1) {
                        // Seconds, to match the point timestamps and the scale used by
                        // EventBL.GetXFromTimestamp.
                        long currentTimestamp = System.currentTimeMillis() / 1000;

                        PointLogbook initPoint = pointListFilter.get(pointListFilter.size() - 2);
                        PointLogbook endPoint = pointListFilter.get(pointListFilter.size() - 1);

                        // An open last segment, whose end is a middle point with the same event
                        // name as the point before it, can be stretched to the x of the current
                        // time; it only moves right, never left of its start.
                        if (endPoint.isMiddlePoint() && initPoint.getEventName().equals(endPoint.getEventName())) {
                            if (startTimestamp > currentTimestamp && currentTimestamp < endTimestamp) {
                                float currentXFromCurrentTime = EventBL.GetXFromTimestamp(currentTimestamp, startTimestamp, withCanvas);
                                if (currentXFromCurrentTime > initPoint.getCoordinates().x) {
                                    endPoint.setCoordinates(new Coordinates(currentXFromCurrentTime, initPoint.getCoordinates().y));
                                    endPoint.setTimestamp(currentTimestamp);
                                    //Se reemplaza el último punto por el actual
                                    pointList.set(pointListFilter.size() - 1, endPoint);
                                    pointListFilter.set(pointListFilter.size() - 1, endPoint);
                                }
                            }
                        }

                        Coordinates pStart = initPoint.getCoordinates();

                        Coordinates pEnd = endPoint.getCoordinates();

                        float p1x = pStart.x;
                        float p2x = pEnd.x;

                        float p1y = pStart.y;

                        float p2y = pEnd.y;

                        canvas.drawCircle(pEnd.x, pEnd.y, 5, circlePen);

                        //Mostrar duración
                        textPaint.setColor(Color.BLACK);
                        String timeCurrentTime = endPoint.getTimeDiff(timeFormatterHour, initPoint.getTimestamp());
                        canvas.drawText(timeCurrentTime, ((p1x + p2x) / 2) - 12, ((p1y + p2y) / 2) - 8, textPaint);
                    }
                }

                //END point

                //Dibujar exenciones


                for (int i = 0; i < pointListExemption.size() - 1; i += 2) {
                    PointLogbook pStart = pointListExemption.get(i);
                    PointLogbook pEnd = pointListExemption.get(i + 1);

                    Coordinates cStart = pStart.getCoordinates();
                    Coordinates cEnd = pEnd.getCoordinates();

                    float cMed = (cStart.x + cEnd.x) / 2;

                    long timeStampInitY = pStart.getTimestamp();
                    long timeStampEndY = pEnd.getTimestamp();

                    // The exemption length is clamped to this day's window, so a span that started
                    // the day before counts only from startTimestamp.
                    if (pStart.getTimestamp() < startTimestamp) {
                        timeStampInitY = startTimestamp;
                    }

                    if (pEnd.getTimestamp() > endTimestamp) {
                        timeStampEndY = endTimestamp;
                    }

                    double hourExemption = (double) (timeStampEndY - timeStampInitY) / 3600.0;

                    // Alpha 0 makes this dashed line invisible; the visible marks are the red
                    // boundary lines and the nearly opaque white rectangle drawn over the exempt
                    // range.
                    brushColorRed.setARGB(0, 255, 255, 255);
                    brushColorRed.setPathEffect(dashPathEffect);


                    canvas.drawLine(cStart.x, cStart.y, cEnd.x, cEnd.y, brushColorRed);

                    brushColorRed.setARGB(255, 255, 0, 0);
                    //Se dibujan las líneas de inicio y fin
                    canvas.drawLine(cStart.x, 0, cStart.x, highCanvas, brushColorRed);
                    canvas.drawLine(cEnd.x, 0, cEnd.x, highCanvas, brushColorRed);

                    brushColorRed.setARGB(245, 255, 255, 255);
                    canvas.drawRect(cStart.x, 0, cEnd.x, highCanvas, brushColorRed);

                    int sizeHorizontal = 80;
                    int sizeVertical = 120;


                    // The icon depends on the clamped length: 2 to 6 hours uses the vertical
                    // image, over 6 and under 12 hours the horizontal image 150 px wide, and 12
                    // hours or more a 200 px wide one; spans under 2 hours get no icon. For
                    // example, 4 hours draws the vertical icon.
                    if (hourExemption >= 2 && hourExemption <= 6) {
                        rectangleExemption.set((int) cMed - 40, 40, (int) cMed + 40, (int) highCanvas - sizeVertical / 3);
                        canvas.drawBitmap(exemptionVertical, null, rectangleExemption, brushColorRed);
                    } else if (hourExemption > 6 && hourExemption < 12) {
                        rectangleExemption.set((int) cMed - sizeHorizontal, (int) (highCanvas / 2) - 30, (int) cMed + (sizeVertical - 50), (int) (highCanvas / 2) + 30);
                        canvas.drawBitmap(exemptionHorizontal, null, rectangleExemption, brushColorRed);
                    } else if (hourExemption >= 12) {
                        rectangleExemption.set((int) cMed - sizeHorizontal, (int) (highCanvas / 2) - 35, (int) cMed + sizeVertical, (int) (highCanvas / 2) + 35);
                        canvas.drawBitmap(exemptionHorizontal, null, rectangleExemption, brushColorRed);
                    }

                    brushColorRed.setARGB(255, 255, 255, 255);
                    canvas.drawCircle(cStart.x, cStart.y, 5, brushColorRed);

                    canvas.drawCircle(cEnd.x, cEnd.y, 5, brushColorRed);

                }

                // brushColorRed is a shared field whose color, alpha and path effect are changed
                // throughout this pass; restoring a solid red here gives the next pass a known
                // starting state.
                brushColorRed.setPathEffect(null);
                brushColorRed.setColor(Color.RED);
                // Requests another draw pass, so onDraw runs again after each frame; this is why
                // the totals and their labels are reset to zero at the top of every pass instead
                // of accumulating.
                invalidate();

            }
            catch (Exception e){
                Utils.SendErrorToFirebaseCrashlytics(TAG+".OnDraw: " , e.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", e);
            }
        }

    }

}
