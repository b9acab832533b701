// Stand-in for achartengine's ChartFactory (with the "support" charts of the fork the app used):
// every chart is a GraphicalView that draws its series as lines or as bars.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.CombinedXYChart.XYCombinedChartDef;
import org.achartengine.chart.SupportBarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
    private static final String LINE = "Line";
    private static final String BAR = "Bar";

    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        return view(context, dataset, renderer, LINE);
    }

    public static GraphicalView getSupportLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        return view(context, dataset, renderer, LINE);
    }

    /** The format would write automatic time labels; these charts write their own X labels. */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        return view(context, dataset, renderer, LINE);
    }

    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return view(context, dataset, renderer, BAR);
    }

    public static GraphicalView getSupportBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, SupportBarChart.Type type) {
        return view(context, dataset, renderer, BAR);
    }

    /** Draws the series of each definition in turn, so later definitions are drawn in front. */
    public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, XYCombinedChartDef[] types) {
        return new GraphicalView(context, dataset, renderer, types);
    }

    private static GraphicalView view(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String type) {
        return new GraphicalView(context, dataset, renderer, new XYCombinedChartDef[] {new XYCombinedChartDef(type)});
    }
}
