/*
 * Binds the report designer's wired components to one Report's definition, keyed by integer object
 * ids. A component pushes an edit through updateObject, which coerces the value and routes it by
 * id to the report control, the page selection, layout or printing settings, the distribution
 * settings, or the current header/footer element, level, row, column or chart. It then marks the
 * report dirty in the ReportingDataModel and refreshes dependent components. getObject reads the
 * same places back under the same ids, so an id added to one switch needs a matching case in the
 * other. A cached list of rollup trees, taken from the driver class outline, supplies the default
 * tree a column shows.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.Modules.UIShared.ClassVersionColumnSelector.ClassVersionColumn;
import com.zalvorio.Client.Modules.UIShared.ElementRelSelector.ElementRel;
import com.zalvorio.Client.Modules.UIShared.ElementTreeLevelTree.ElementTreeLevel;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.ScaledGraphic;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChart;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportHeaderFooterElement;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import javax.swing.SwingConstants;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Keeps no report settings of its own apart from the cached rollup trees; every read and write
 * goes through the Report given to the constructor.
 */
public class ReportDesignWiredDataModel extends AbstractWiredDataModel {

    /**
     * The report whose definition every id reads and writes; it is also the key passed to
     * dataModel.setDirty after a registered change.
     */
    private Report report ;
    /**
     * Inside this class it is used only for setDirty(report) after a registered change;
     * getDataModel hands it to other code.
     */
    private ReportingDataModel dataModel ;
    /**
     * Supplies the locale used to format the last-updated date, and is passed into each LocalId
     * built for the rounding factor and the margin unit.
     */
    private Application application ;
    /**
     * Distinct trees found on the period rollup nodes of the driver class outline's columns. The
     * constructor builds it and id 1121 rebuilds it; getObject for 3528 uses its first entry as
     * the fallback tree.
     */
    private Vector<Tree> rollupTrees ;

    /**
     * The three references are stored as given and never replaced; only rollupTrees is computed
     * here.
     */
    public ReportDesignWiredDataModel( Application app, Report report, ReportingDataModel dataModel ) {
        this.dataModel = dataModel ;
        this.application = app ;
        this.report = report ;

        // Must run after report is assigned, because getRollupTreeList reaches the driver class
        // outline through getReport().
        rollupTrees = getRollupTreeList() ;

    }

    public Application getApplication() {
        return application ;
    }

    public Report getReport() {
        return report ;
    }

    public ReportingDataModel getDataModel() {
        return dataModel ;
    }

    /**
     * Maps a SwingConstants alignment to the 0/1/2 index the designer components use: LEFT gives
     * 0, RIGHT gives 1, CENTER gives 2. SwingConstants.LEFT is 2 and CENTER is 0, so a stored LEFT
     * yields index 0 and a stored CENTER yields index 2. Any other constant, such as LEADING, also
     * yields 0.
     */
    public static int translateAlignmnentToInt( int alignment ) {

        if ( alignment == SwingConstants.LEFT )
            return 0 ;
        if ( alignment == SwingConstants.RIGHT )
            return 1 ;
        if ( alignment == SwingConstants.CENTER )
            return 2 ;

        return 0 ;
    }

    /**
     * Inverse of translateAlignmnentToInt, used when the level title and column header alignment
     * are written. An index outside 0..2 becomes LEFT, so RIGHT survives a round trip (RIGHT to 1
     * to RIGHT), while an unmapped Swing value comes back as LEFT.
     */
    public static int translateIntToAlignmnent( int intValue ) {

        if ( intValue == 0 )    // Left
            return SwingConstants.LEFT ;
        if ( intValue == 1 )    // Right
            return SwingConstants.RIGHT ;
        if ( intValue == 2 )    // Center
            return SwingConstants.CENTER ;

        return SwingConstants.LEFT ;
    }

    /**
     * Applies one component edit to the report definition in this order: gate on processing, queue
     * if updates are delayed, look up the current objects, coerce the value, dispatch on id, then
     * register the change. A case that returns early, because its current object is missing or the
     * value has the wrong type, skips the dirty marking and refreshes at the end. A case that
     * breaks always reaches them, even if it stored nothing.
     */
    @Override
    public void updateObject(int objectId, Object value) {

        // When the base class reports that changes are not being processed, the edit is dropped;
        // nothing is stored, queued or marked dirty.
        if ( !isProcessChange() ) {
            return ;
        }

        // While updates are delayed the value is queued under its id and the report is left
        // untouched. getObject for 3542 and 3560 returns these queued values, so those components
        // keep showing the pending choice instead of the stored one.
        if ( isDelayUpdates() ) {
            addDelayedUpdate( objectId, value ) ;
            return ;
        }

        // The current header/footer element, level, column and chart are looked up once per call.
        // Each case that depends on one of them returns early when it is null, so an edit made
        // with nothing selected is thrown away without marking the report dirty.
        ReportHeaderFooterElement hfe = getReport().getReportDefinition().getCurrentHeaderFooterElement() ;

        ReportLevel reportLevel = getReport().getReportDefinition().getCurrentLevel() ;
        // A row is reached only through the current level. With no current level, every row case
        // from 3301 to 3320 is skipped, even if a row was selected earlier.
        ReportRow reportRow = null ;

        if ( reportLevel != null ) {
            reportRow = reportLevel.getCurrentReportRow() ;
        }

        ReportColumn reportColumn = getReport().getReportDefinition().getCurrentColumn() ;
        ReportChart reportChart = getReport().getReportDefinition().getCurrentChart() ;

        // Defaults for a null value or one of another type: a boolean case stores false, an int
        // case stores 0, and a string case stores an empty string rather than null.
        int intValue = 0 ;
        boolean boolValue = false ;
        String stringValue = "" ;

        if ( value != null ) {
            // Any Number is truncated by intValue, so a Double of 12.9 becomes 12. The margin
            // cases read floatValue themselves to avoid this.
            if ( value instanceof Number ) {
                intValue = ((Number)value).intValue() ;
            }
            if ( value instanceof Boolean ) {
                boolValue = (Boolean)value ;
            }
            if ( value instanceof String ) {
                stringValue = value.toString() ;
            }
        }

        // objectId identifies the wired component whose value changed
        switch ( objectId ) {

            // Cases 1110 to 1144 write report-wide settings on the report control.
            case 1110:
                getReport().getReportDefinition().getReportControl().setNegativesAsBrackets( boolValue ) ;
                break ;
            case 1111:
                getReport().getReportDefinition().getReportControl().setVerticalGrid( boolValue ) ;
                break ;
            case 1112:
                getReport().getReportDefinition().getReportControl().setHorizontalGrid( boolValue ) ;
                break ;
            case 1113:
            {
                // The rounding factor arrives wrapped in a LocalId and only its id is stored;
                // getObject wraps the stored id in a new LocalId with an empty label.
                if ( ! (value instanceof LocalId) ) {
                    return ;
                }
                int roundingFactor = ((LocalId)value).getId() ;
                getReport().getReportDefinition().getReportControl().setRoundingFactor( roundingFactor ) ;
                break ;
            }
            case 1114:
                getReport().getReportDefinition().getReportControl().setRoundingNoDecimals( intValue );
                break ;

            // Only 1 is stored as 1; every other number, including the default 0 for a null value,
            // becomes source type 0. getObject collapses the value the same way, and case 3527
            // uses this type to decide whether a class column or a view column is shown.
            case 1120:
                if ( intValue == 1 ) {
                    getReport().getReportDefinition().getReportControl().setColumnSourceType( 1 );
                }
                else {
                    getReport().getReportDefinition().getReportControl().setColumnSourceType( 0 );
                }
                break ;
            case 1121:
            {
                if ( ! (value instanceof ClassOutline) ) {
                    return ;
                }
                // Setting the source class is followed by syncModel on the definition, and then
                // rollupTrees is rebuilt from the driver class outline. The tree list is therefore
                // recomputed after the model has been synced.
                ClassOutline co = (ClassOutline)value ;
                getReport().getReportDefinition().getReportControl().setColumnSourceClassOutline( co );
                getReport().getReportDefinition().syncModel() ;
                rollupTrees = getRollupTreeList();

                break ;
            }
            case 1122:
            {
                if ( ! (value instanceof View) ) {
                    return ;
                }
                // A new source view also triggers syncModel on the definition, but unlike 1121 the
                // rollup tree list is not rebuilt.
                View view = (View)value ;
                getReport().getReportDefinition().getReportControl().setColumnSourceView( view );
                getReport().getReportDefinition().syncModel() ;

                break ;
            }
            case 1130:
                getReport().getReportDefinition().getReportControl().setOverrideDefaultFontColor( boolValue );
                break ;
            case 1131:
			{
				if ( ! (value instanceof FontAndColor) ) {
					return ;
				}
				// Standard font and colour are taken only from a FontAndColor value; any other
				// value returns without marking the report dirty.
				FontAndColor fc = (FontAndColor)value ;
				getReport().getReportDefinition().getReportControl().setStdFontAndColor( fc );
				break ;
			}

            case 1140:
                // The comment is trimmed before it is stored, and getObject returns null for a
                // blank comment, so text made only of spaces clears it.
                getReport().getReportDefinition().getReportControl().setComment( stringValue.trim() );
                break ;
            // 1141 and 1142 show who last updated the report and when; edits from them store
            // nothing, and the refresh at the end is skipped when one of them is the source.
            case 1141:
                break ;
            case 1142:
                break ;
            case 1143:
                // The consolidated-rows setting depends on this flag, so 1144 is refreshed.
                // getObject reports 1144 as false whenever dropping empty rows is off, whatever is
                // stored for it.
                getReport().getReportDefinition().getReportControl().setDropEmptyRows( boolValue ) ;
                updateWiredComponent( 1144 );
                break ;
            case 1144:
                getReport().getReportDefinition().getReportControl().setDropEmptyConsolidatedRows( boolValue ) ;
                break ;

            // Cases 2210 to 2250 write the page selection settings.
            case 2210:
                getReport().getReportDefinition().getReportPage().getReportPageSelection().setSelectionType( intValue );
                break ;
			case 2220:
			{
	            if ( ! (value instanceof Element) ) {
		            return ;
	            }
                // The chosen element is stored as it arrives; a value that is not an Element, null
                // included, returns without storing anything and without marking the report dirty.
                Element element = (Element)value ;
				getReport().getReportDefinition().getReportPage().getReportPageSelection().setElement( element );
				break ;
			}
            case 2221:
                getReport().getReportDefinition().getReportPage().getReportPageSelection().setLimitElementRange( boolValue ) ;
                break ;
			case 2222:
				// The value for 2222 is ignored; the only effect is to clear the page selection's
				// items-loaded flag. getObject returns the page selection's element ranges for
				// this id.
				getReport().getReportDefinition().getReportPage().getReportPageSelection().setSelectionItemsLoaded( false ) ;
				break ;
			case 2230:
			{
 	            if ( ! (value instanceof Element) ) {
		            return ;
	            }
                // Base and related elements (2230, 2231) are stored separately, each with its own
                // Element type check.
                Element belement = (Element)value ;
				getReport().getReportDefinition().getReportPage().getReportPageSelection().setBaseElement( belement );
				break ;
			}
			case 2231:
			{
	            if ( ! (value instanceof Element) ) {
		            return ;
	            }
                Element relement = (Element)value ;
				getReport().getReportDefinition().getReportPage().getReportPageSelection().setRelatedElement( relement );
				break ;
			}
			case 2240:
			{
	            if ( ! (value instanceof Element) ) {
		            return ;
	            }
                Element telement = (Element)value ;
				getReport().getReportDefinition().getReportPage().getReportPageSelection().setTreeElement( telement );
				break ;
			}
			case 2241:
			{
	            // The selection tree is accepted only as a Tree; any other value leaves the
	            // current tree in place and does not mark the report dirty.
	            if ( ! (value instanceof Tree) ) {
		            return ;
	            }
                Tree tree = (Tree)value ;
				getReport().getReportDefinition().getReportPage().getReportPageSelection().setTree( tree );
				break ;
			}
			case 2242:
				getReport().getReportDefinition().getReportPage().getReportPageSelection().setShowOnlyViewableNodes( boolValue );
				break ;
			case 2243:
				getReport().getReportDefinition().getReportPage().getReportPageSelection().setShowOneLevelOnly( boolValue );
				break ;
			case 2244:
			{
	            // Both tree-level settings (2244, 2246) require a TreeLevel value and store it as
	            // it arrives.
	            if ( ! (value instanceof TreeLevel) ) {
		            return ;
	            }
                TreeLevel sLevel = (TreeLevel)value ;
				getReport().getReportDefinition().getReportPage().getReportPageSelection().setShowTreeLevelOnly( sLevel );
				break ;
			}
			case 2245:
				getReport().getReportDefinition().getReportPage().getReportPageSelection().setAllowSelectionsBelowLevelOnly( boolValue );
				break ;
			case 2246:
			{
	            if ( ! (value instanceof TreeLevel) ) {
		            return ;
	            }
                TreeLevel bLevel = (TreeLevel)value ;
				getReport().getReportDefinition().getReportPage().getReportPageSelection().setAllowSelectionBelowLevel( bLevel );
				break ;
			}
			case 2247:
				getReport().getReportDefinition().getReportPage().getReportPageSelection().setShowOnlyNodes( boolValue );
				break ;
			case 2248:
				// The initial expand state is stored as a plain int; getObject returns the stored
				// number as it is.
				getReport().getReportDefinition().getReportPage().getReportPageSelection().setInitialExpandState( intValue );
				break ;
			case 2250:
				getReport().getReportDefinition().getReportPage().getReportPageSelection().setRunTimeSelection( boolValue );
				break ;

            // Cases 2310 to 2390 write the page layout settings.
            case 2310:
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setHeaderHeight( intValue );
                break ;
            case 2311:
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setFooterHeight( intValue );
                break ;
            case 2312:
                // The three column header heights share one setter indexed 0, 1 and 2 for ids
                // 2312, 2313 and 2314. getObject reads the same array slots back, so the heights
                // array must have at least three entries.
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setColumnHeaderHeights( 0, intValue );
                break;
            case 2313:
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setColumnHeaderHeights( 1, intValue );
                break;
            case 2314:
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setColumnHeaderHeights( 2, intValue );
                break;
            case 2320:
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setDisplayNotes( boolValue );
                break ;
            case 2321:
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setAllNotesYears( boolValue );
                break ;
            case 2322:
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setRunTimeNotesYear( boolValue );
                break ;
            case 2323:
			{
	            // The notes year and notes version (2323, 2325) are each stored only when the
	            // value has the matching type.
	            if ( ! (value instanceof Year) ) {
		            return ;
	            }
                Year year = (Year)value ;
				getReport().getReportDefinition().getReportPage().getReportPageLayout().setNotesYear( year );
				break ;
			}
            case 2324:
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setRunTimeNotesVersion( boolValue );
                break ;
            case 2325:
			{
	            if ( ! (value instanceof Version) ) {
		            return ;
	            }
                Version version = (Version)value ;
				getReport().getReportDefinition().getReportPage().getReportPageLayout().setNotesVersion( version );
				break ;
			}
            case 2326:
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setDisplayNotesAbove( boolValue );
                break ;

            case 2330:
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setPageTitleOption( intValue );
                break ;
            case 2331:
                // The title mask is stored untrimmed, unlike the report comment in 1140.
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setTitleMask( stringValue );
                break ;
            case 2332:
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setPageBreakForNotes( boolValue );
                break ;

            case 2340:
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setDisplayCharts( boolValue );
                break ;
            case 2341:
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setDisplayChartsAbove( boolValue );
                break ;
            case 2342:
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setPageBreakForCharts( boolValue );
                break ;
            case 2343:
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setChartWidth( intValue );
                break ;
            case 2344:
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setChartHeight( intValue );
                break ;
            case 2345:
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setNoChartsPerRow( intValue );
                break ;
            case 2346:
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setChartToExcelAsImages( boolValue );
                break ;

            case 2390:
                // 2390 is also run through updateWiredModel whenever a change arrives for 3400.
                getReport().getReportDefinition().getReportPage().getReportPageLayout().setNoFixedColumns( intValue );
                break ;

            // Cases 2410 to 2429 write the printing settings.
            case 2410:
                getReport().getReportDefinition().getReportPage().getReportPagePrinting().setFitWidthToPage( boolValue );
                break ;
			case 2411:
				getReport().getReportDefinition().getReportPage().getReportPagePrinting().setFitHeightToPage( boolValue );
				break ;
            case 2412:
                // Any non-zero orientation is stored as 1; for example, 2 becomes 1. getObject
                // collapses the stored value the same way before returning it.
                getReport().getReportDefinition().getReportPage().getReportPagePrinting().setDefaultOrientation( ( intValue == 0 ? 0 : 1 ) );
                break ;
            case 2413:
				getReport().getReportDefinition().getReportPage().getReportPagePrinting().setPageBreakOption(intValue);
				break ;
            case 2420:
                getReport().getReportDefinition().getReportPage().getReportPagePrinting().setPrintAutomatically( boolValue );
                break ;
            case 2421:
                getReport().getReportDefinition().getReportPage().getReportPagePrinting().setDistributeAutomatically( boolValue );
                break ;
            case 2422:
                getReport().getReportDefinition().getReportPage().getReportPagePrinting().setStoreAutomatically( boolValue );
                break ;
            case 2423:
			{
				if ( ! (value instanceof LocalId) ) {
					return ;
				}
				// The new margin unit is taken from the LocalId id, then the components 2424 and
				// 2427 are passed to updateWiredComponents so they are refreshed after the unit
				// change.
				int unit = ((LocalId)value).getId() ;
				getReport().getReportDefinition().getReportPage().getReportPagePrinting().setMarginUnit( unit ) ;
				updateWiredComponents(
					2424,
					2427
				) ;
				break ;
			}
            case 2424:
                // Margins keep their fractions: the Number is read with floatValue, so 1.25 stays
                // 1.25 instead of being cut to 1 through intValue. A value that is not a Number is
                // ignored without marking the report dirty.
                if ( ! (value instanceof Number) ) {
                    return ;
                }
                getReport().getReportDefinition().getReportPage().getReportPagePrinting().setMarginLeft( ((Number)value).floatValue() );
                break ;
			case 2425:
                if ( ! (value instanceof Number) ) {
                    return ;
                }
				getReport().getReportDefinition().getReportPage().getReportPagePrinting().setMarginRight( ((Number)value).floatValue() );
				break ;
			case 2426:
                if ( ! (value instanceof Number) ) {
                    return ;
                }
				getReport().getReportDefinition().getReportPage().getReportPagePrinting().setMarginTop( ((Number)value).floatValue() );
				break ;
			case 2427:
                if ( ! (value instanceof Number) ) {
                    return ;
                }
				getReport().getReportDefinition().getReportPage().getReportPagePrinting().setMarginBottom( ((Number)value).floatValue() );
				break ;
			case 2428:
				// The horizontal alignment here is stored as the raw int, without the
				// SwingConstants translation used for level titles and column headers.
				getReport().getReportDefinition().getReportPage().getReportPagePrinting().setHorzAlignment( intValue );
				break ;
            case 2429:
                getReport().getReportDefinition().getReportPage().getReportPagePrinting().setStretchNotesAcrossPage( boolValue );
                break ;


            // Cases 3100 and 3110 edit the current header/footer element and need both a selected
            // element and a value of the right type; otherwise they return before the change is
            // registered.
            case 3100:
                if ( hfe == null ) {
                    return ;
                }
                if ( ! (value instanceof FontAndColor) ) {
                    return ;
                }
                hfe.setFontAndColor( (FontAndColor)value );
                break;
            case 3110:
                if ( hfe == null ) {
                    return ;
                }
                if ( ! (value instanceof ScaledGraphic) ) {
                    return ;
                }
                hfe.setGraphic( (ScaledGraphic)value );
                break;

			// Cases 3210 to 3243 edit the current level and return early when no level is current.
			case 3210:
                if ( reportLevel == null ) {
                    return ;
                }
                reportLevel.setReverseDisplayedSign( boolValue );
				break ;
			case 3211:
                if ( reportLevel == null ) {
                    return ;
                }
				reportLevel.setDisplayZeros( boolValue );
				break ;
			case 3212:
                if ( reportLevel == null ) {
                    return ;
                }
				reportLevel.setAutoTotal( boolValue );
				break ;
			case 3213:

                if ( reportLevel == null ) {
                    return ;
                }
                // Auto expand is kept consistent across levels by sequence number. Switching it
                // off for one level also switches it off for every level with a higher sequence
                // number; switching it on also switches it on for every level with a lower one.
                reportLevel.setAutoExpand( boolValue );

                for ( ReportLevel level : getReport().getReportDefinition().getReportLevels() ) {

                    // With levels numbered 1, 2 and 3 and level 2 current, turning auto expand off
                    // clears it on level 3, and turning it on sets it on level 1. The expanded
                    // levels therefore always run from the first level down to some level.
                    if ( ! boolValue && level.getSeqNo() > reportLevel.getSeqNo() ) {
                        level.setAutoExpand( boolValue );
                    }
                    if ( boolValue && level.getSeqNo() < reportLevel.getSeqNo() ) {
                        level.setAutoExpand( boolValue );
                    }

                }


                break ;
			case 3214:
                if ( reportLevel == null ) {
                    return ;
                }
				reportLevel.setSingleRow( boolValue );
				break ;
			case 3220:
                if ( reportLevel == null ) {
                    return ;
                }
				reportLevel.setTitleOption( intValue );
				break ;
			case 3221:
                if ( reportLevel == null ) {
                    return ;
                }
				// The level mask is stored untrimmed as the component's text, or as an empty
				// string when the value is not a String.
				reportLevel.setMask( stringValue );
				break ;
            case 3222:
                if ( reportLevel == null ) {
                    return ;
                }
                // Title alignment arrives as a 0/1/2 index and is stored as a SwingConstants
                // value; for example, 2 is stored as CENTER.
                reportLevel.setTitleAlignment( translateIntToAlignmnent( intValue ) );
				break ;
			case 3223:
                if ( reportLevel == null ) {
                    return ;
                }
				// This level sort option may later be rewritten by case 3518, which pushes column
				// sort changes down to the levels.
				reportLevel.setSortOption( intValue );
				break ;
			case 3230:
                if ( reportLevel == null ) {
                    return ;
                }
				reportLevel.setFontFromColumn( boolValue );
				break ;
			case 3231:
                if ( reportLevel == null ) {
                    return ;
                }
				reportLevel.setFontColorFromColumn( boolValue );
				break ;
			case 3232:
                if ( reportLevel == null ) {
                    return ;
                }
				reportLevel.setBackgroundColorFromColumn( boolValue );
				break ;
			case 3233:
                if ( reportLevel == null ) {
                    return ;
                }
                if ( ! (value instanceof FontAndColor) ) {
                    return ;
                }
				reportLevel.setFontAndColor( (FontAndColor)value );
				break ;
			case 3234:
                if ( reportLevel == null ) {
                    return ;
                }
				reportLevel.setNoDecimalsFromColumn( boolValue );
				break ;
			case 3235:
                if ( reportLevel == null ) {
                    return ;
                }
				// The number of decimals is stored from intValue, so a fractional number from the
				// component is truncated first.
				reportLevel.setNoDecimals( intValue );
				break ;
			case 3236:
                if ( reportLevel == null ) {
                    return ;
                }
				reportLevel.setCurrSymbolFromColumn( boolValue );
				break ;
			case 3237:
                if ( reportLevel == null ) {
                    return ;
                }
				reportLevel.setCurrencySymbol( stringValue );
				break ;
			case 3240:
                if ( reportLevel == null ) {
                    return ;
                }
				reportLevel.setLimitRange( boolValue );
				break ;
			// 3242 stores nothing; getObject returns the current level's element ranges for it.
			case 3242:
                break ;
			case 3243:
                if ( reportLevel == null ) {
                    return ;
                }
                reportLevel.setLevelHeight( intValue );
                break ;

			// 3300 stores nothing; getObject returns the current level itself for it, null
			// included.
			case 3300:
				break ;

            // Cases 3301 to 3320 edit the current row of the current level and return early when
            // there is no such row.
            case 3301:
                if ( reportRow == null ) {
                    return ;
                }
                reportRow.setLimitRange( boolValue );
                break ;
            // Like 3242 for levels, 3302 stores nothing; getObject returns the row's element
            // ranges for it.
            case 3302:
                break ;
            case 3303:
                if ( reportRow == null ) {
                    return ;
                }
                reportRow.setOverrideColFormula( boolValue );
                break ;
            case 3304:
                if ( reportRow == null ) {
                    return ;
                }
                // The row formula is stored untrimmed; a non-String value stores an empty string.
                reportRow.setFormula( stringValue );
                break ;
            case 3305:
                if ( reportRow == null ) {
                    return ;
                }
                reportRow.setFontFromColumn( boolValue );
                break ;
            case 3306:
                if ( reportRow == null ) {
                    return ;
                }
                reportRow.setFontColorFromColumn( boolValue );
                break ;
            case 3307:
                if ( reportRow == null ) {
                    return ;
                }
                reportRow.setBackgroundColorFromColumn( boolValue );
                break ;
            case 3308:
                if ( reportRow == null ) {
                    return ;
                }
                if ( ! (value instanceof FontAndColor) ) {
                    return ;
                }
                // The row font and colour is replaced only by a FontAndColor value; any other
                // value returns without marking the report dirty.
                reportRow.setFontAndColor( (FontAndColor)value );
                break ;
            case 3309:
                if ( reportRow == null ) {
                    return ;
                }
                reportRow.setNoDecimalsFromColumn( boolValue );
                break ;
            case 3310:
                if ( reportRow == null ) {
                    return ;
                }
                reportRow.setNoDecimals( intValue );
                break ;
            case 3311:
                if ( reportRow == null ) {
                    return ;
                }
                reportRow.setCurrSymbolFromColumn( boolValue );
                break ;
            case 3312:
                if ( reportRow == null ) {
                    return ;
                }
                reportRow.setCurrencySymbol( stringValue );
                break ;
            case 3313:
                if ( reportRow == null ) {
                    return ;
                }
                reportRow.setReverseDisplayedSign( boolValue );
                break ;
            case 3314:
                if ( reportRow == null ) {
                    return ;
                }

                reportRow.setUnderscore( boolValue );
                break ;
            case 3315:
                if ( reportRow == null ) {
                    return ;
                }
                reportRow.setOverscore( boolValue );
                break ;
            case 3316:
                if ( reportRow == null ) {
                    return ;
                }
                reportRow.setRowHeight( intValue );
                break ;
            case 3317:
                if ( reportRow == null ) {
                    return ;
                }
                reportRow.setDoubleUnderscore( boolValue );
                break ;
            case 3318:
                if ( reportRow == null ) {
                    return ;
                }
                reportRow.setPageBreak( boolValue );
                break ;
            case 3319:
                if ( reportRow == null ) {
                    return ;
                }
                reportRow.setLimited( boolValue );
                break ;
            case 3320:
                if ( reportRow == null ) {
                    return ;
                }
                // The limit operation is stored as a raw int and returned unchanged by getObject.
                reportRow.setLimitOperation( intValue );
                break ;

            case 3321:
                break ;

            // A change reported for 3400 stores nothing on the column list; it only runs
            // updateWiredModel for 2390, the fixed-column count. getObject returns the report
            // columns for 3400.
            case 3400: {
                updateWiredModel( 2390 );
                break;
            }

			case 3401:
                if ( reportColumn == null ) {
                    return ;
                }
				reportColumn.getColumnHeader( 0 ).setDescription( stringValue );
				break ;
			case 3402:
                if ( reportColumn == null ) {
                    return ;
                }
				reportColumn.getColumnHeader( 1 ).setDescription( stringValue );
				break ;
			case 3403:
                if ( reportColumn == null ) {
                    return ;
                }
				reportColumn.getColumnHeader( 2 ).setDescription( stringValue );
				break ;
            case 3404:
                if ( reportColumn == null ) {
                    return ;
                }
                // Header alignment uses the same 0/1/2 to SwingConstants translation as the level
                // title alignment in 3222.
                reportColumn.setHeaderAlignment( translateIntToAlignmnent( intValue ) );
                break ;
			case 3410:
                if ( reportColumn == null ) {
                    return ;
                }
				reportColumn.setDisplayCurrencySymbol( boolValue );
				break ;
			case 3411:
                if ( reportColumn == null ) {
                    return ;
                }
				reportColumn.setCurrencySymbolFirstLineOnly( boolValue );
				break ;
			case 3412:
                if ( reportColumn == null ) {
                    return ;
                }
				reportColumn.setCurrencySymbol( stringValue );
				break ;
			case 3420:
                if ( reportColumn == null ) {
                    return ;
                }
				reportColumn.setOverrideClassDecimals( boolValue );
				break ;
			case 3421:
                if ( reportColumn == null ) {
                    return ;
                }
				reportColumn.setNoDecimals( intValue );
				break ;
			case 3430:
                if ( reportColumn == null ) {
                    return ;
                }
				reportColumn.setOverrideStandardFormatting( boolValue );
				break ;
			case 3431:
                if ( reportColumn == null ) {
                    return ;
                }
                if ( ! (value instanceof FontAndColor ) ) {
                    return ;
                }
				reportColumn.setFontAndColor( (FontAndColor)value );
				break ;
			case 3432:
                if ( reportColumn == null ) {
                    return ;
                }
				// Column width is stored as an int; a Float or Double from the component is
				// truncated by intValue.
				reportColumn.setColumnWidth( intValue );
				break ;
			case 3433:
                if ( reportColumn == null ) {
                    return ;
                }
				reportColumn.setRollupAndSubtotal( boolValue );
				break ;
			case 3434:
                if ( reportColumn == null ) {
                    return ;
                }
				reportColumn.setBalanceFromLines( boolValue );
				break ;

            // Cases 3510 to 3572 edit the current column's calculation, version, year, period,
            // rollup, lookup, relationship and limit settings.
            case 3510:
                if ( reportColumn == null ) {
                    return ;
                }
                reportColumn.setFormula( stringValue );
                break ;
            case 3511:
                if ( reportColumn == null ) {
                    return ;
                }
                reportColumn.setVerticalPercentage( boolValue );
                // Only switching vertical percentage on runs updateWiredModel for 3512, the base
                // row. Switching it off leaves the stored base row as it is.
                if ( boolValue ) {
                    updateWiredModel( 3512 );
                }
                break ;
            case 3512:
                if ( reportColumn == null ) {
                    return ;
                }
                if ( ! ( value instanceof ReportRow ) ) {
                    return ;
                }
                // The base row is taken only as a ReportRow; any other value returns without
                // marking the report dirty.
                reportColumn.setBaseRow( (ReportRow)value );
                break ;
            case 3513:
                if ( reportColumn == null ) {
                    return ;
                }
                reportColumn.setCalcApplyToBalance( boolValue );
                break ;
            case 3514:
                if ( reportColumn == null ) {
                    return ;
                }
                reportColumn.setCalcBalanceFromLines( boolValue );
                break ;
            case 3515:
                if ( reportColumn == null ) {
                    return ;
                }
                reportColumn.setCalcApplyToSummary( boolValue );
                break ;
            case 3516:
                if ( reportColumn == null ) {
                    return ;
                }
                reportColumn.setCalcRollupAndSubtotal( boolValue );
                break ;
            case 3517:
                if ( reportColumn == null ) {
                    return ;
                }
                reportColumn.setCalcOverrideAutoSubtotals( boolValue );
                break ;
            case 3518:
                if ( reportColumn == null ) {
                    return ;
                }
                // The column sort is pushed onto the levels. A non-zero column sort sets every
                // pivot level to sort option 2. A zero column sort resets any level whose option
                // is 2 back to 0. For example, with column sort 1 a pivot level on 0 becomes 2,
                // and with column sort 0 a non-pivot level on 2 becomes 0.
                reportColumn.setSortOption( intValue );

                for ( ReportLevel level : getReport().getReportDefinition().getReportLevels() ) {

                    if ( level.isPivot() && intValue != 0 ) {
                        level.setSortOption( 2 );
                    }
                    if ( intValue == 0 && level.getSortOption() == 2 ) {
                        level.setSortOption( 0 );
                    }
                }
                // Level sort options may have just been rewritten, so the level sort component
                // 3223 is refreshed to match.
                updateWiredComponent( 3223 );
                break ;
            case 3520:
                if ( reportColumn == null ) {
                    return ;
                }
                reportColumn.setRunTimeVersion( boolValue );
                // Turning run-time version off runs updateWiredModel for 3521, the fixed version;
                // turning it on leaves the stored version untouched.
                if (!boolValue) {
                    updateWiredModel(3521);
                }
                break ;
            case 3521:
                if ( reportColumn == null ) {
                    return ;
                }
                if ( ! ( value instanceof Version ) ) {
                    return ;
                }
                reportColumn.setVersion( (Version)value );
                break ;
            case 3522:
                if ( reportColumn == null ) {
                    return ;
                }
                reportColumn.setRunTimeYear( boolValue );
                // Turning run-time year off runs updateWiredModel for 3524, the fixed year, the
                // same way 3520 handles the version.
                if (!boolValue) {
                    updateWiredModel(3524);
                }
                break ;
            case 3523:
                if ( reportColumn == null ) {
                    return ;
                }
                reportColumn.setYearOffset( intValue );
                break ;
            case 3524:
                if ( reportColumn == null ) {
                    return ;
                }
                if ( ! ( value instanceof Year ) ) {
                    return ;
                }
                reportColumn.setYear( (Year)value );
                break ;
            case 3525:
                if ( reportColumn == null ) {
                    return ;
                }
                // One int is mapped onto two flags. 0 sets only run-time period, 2 sets only
                // rollup, and 1 clears both and runs updateWiredModel for 3527. Any other number
                // also clears both flags but skips that call. getObject reverses the mapping,
                // checking run-time period first.
                reportColumn.setRunTimePeriod( intValue == 0 );
                reportColumn.setRollup( intValue == 2 );
                if ( intValue == 1 ) {
                    updateWiredModel( 3527 );
                }
                break ;
            case 3526:
                if ( reportColumn == null ) {
                    return ;
                }
                reportColumn.setPeriodOffset( intValue );
                break ;
            case 3527:
                if ( reportColumn == null ) {
                    return ;
                }
                // The column value can be a ViewColumn or a ClassColumn, and whichever arrives is
                // stored in its own slot. Any other type returns without marking the report dirty.
                // getObject chooses which slot to return from the column source type of 1120.
                if ( value instanceof ViewColumn ) {
                    reportColumn.setViewColumn( (ViewColumn)value );
                }
                else if ( value instanceof ClassColumn ) {
                    reportColumn.setClassColumn( (ClassColumn)value );
                }
                else {
                    return ;
                }
                break ;
            case 3528:
                if ( reportColumn == null ) {
                    return ;
                }

                if ( ! ( value instanceof Tree ) ) {
                    return ;
                }

                // A Tree value resets the column's rollup tree node to a new TreeNode with id 0 on
                // a Tree built with an empty id. Any other value changes nothing.
                reportColumn.setRollupTreeNode( new TreeNode( new Tree( "" ), 0 ) );
                break ;
            case 3529:
                if ( reportColumn == null ) {
                    return ;
                }

                if ( ! ( value instanceof TreeNode ) ) {
                    return ;
                }

                // The chosen TreeNode is stored directly as the column's rollup tree node.
                reportColumn.setRollupTreeNode( (TreeNode) value );
                break ;

            case 3530:
                if ( reportColumn == null ) {
                    return ;
                }
                reportColumn.setYearToDate( boolValue );
                break ;

            case 3540:
                if ( reportColumn == null ) {
                    return ;
                }
                reportColumn.setLookupType( intValue );
                // Choosing lookup type 1 also runs updateWiredModel for 3541, the lookup element;
                // other types leave the stored lookup element as it is.
                if ( intValue == 1 ) {
                    updateWiredModel( 3541 );
                }
                break ;
            case 3541:
                if ( reportColumn == null ) {
                    return ;
                }
                if ( ! ( value instanceof Element ) ) {
                    return ;
                }
                reportColumn.setLookupElement( (Element)value );
                break ;
            case 3542:
            {
                if ( reportColumn == null ) {
                    return ;
                }
                if ( ! ( value instanceof ClassVersionColumn ) ) {
                    return ;
                }

                // The composite selection is split into lookup class, class column and version.
                // getObject for 3542 builds a new composite from these three fields unless a
                // delayed value is queued.
                ClassVersionColumn cvc = (ClassVersionColumn) value ;

                reportColumn.setLookupClass(cvc.getClassOutline());
                reportColumn.setLookupClassColumn(cvc.getClassColumn());
                reportColumn.setLookupVersion(cvc.getVersion());
                break ;
            }
            case 3543:
                if ( reportColumn == null ) {
                    return ;
                }
                reportColumn.setLookupRunTimeVersion( boolValue );
                // Turning run-time lookup version off runs updateWiredModel for 3542, the
                // class/version/column selection.
                if (!boolValue) {
                    updateWiredModel( 3542 );
                }
                break ;
            case 3544:
                if ( reportColumn == null ) {
                    return ;
                }
                reportColumn.setLookupRunTimeYear( boolValue );
                // Turning run-time lookup year off runs updateWiredModel for 3545, the fixed
                // lookup year.
                if (!boolValue) {
                    updateWiredModel( 3545 );
                }
                break ;
            case 3545:
                if ( reportColumn == null ) {
                    return ;
                }
                if ( ! ( value instanceof Year ) ) {
                    return ;
                }
                reportColumn.setLookupYear( (Year)value );
                break ;
            case 3546:
                if ( reportColumn == null ) {
                    return ;
                }
                reportColumn.setLookupYearOffset( intValue );
                break ;

            case 3550:
            {
                if ( reportColumn == null ) {
                    return ;
                }
                // A value of the wrong type here breaks instead of returning, so the report is
                // still marked dirty and 1141/1142 refreshed although nothing was stored.
                if ( ! ( value instanceof ElementTreeLevel ) ) {
                    break ;
                }

                ElementTreeLevel etl = (ElementTreeLevel) value;

                reportColumn.setTreeElementRelationship(etl.getElement());
                reportColumn.setRelationshipTree(etl.getTree());
                reportColumn.setRelationshipTreeLevel(etl.getTreeLevel());

                // A negative level number sets the lowest-level flag: level -1 gives true, level 0
                // or above gives false. The chosen ElementTreeLevel must carry a non-null tree
                // level for this check.
                if ( etl.getTreeLevel().getLevelNo() < 0 ) {
                    reportColumn.setLowestLevel( true );
                }
                else {
                    reportColumn.setLowestLevel( false );
                }

                break ;
            }
            case 3560:
            {
                if ( reportColumn == null ) {
                    return ;
                }
                // As with 3550, a wrong type breaks rather than returns, so the change is still
                // registered.
                if ( ! ( value instanceof ElementRel ) ) {
                    break ;
                }

                ElementRel er = (ElementRel) value;

                // Base and related elements are copied out of the ElementRel wrapper; getObject
                // rebuilds a new wrapper from them unless a delayed value is queued.
                reportColumn.setBaseElement(er.getBaseElement());
                reportColumn.setRelatedElement(er.getRelatedElement());

                break ;
            }

            case 3565:
                if ( reportColumn == null ) {
                    return ;
                }
                reportColumn.setRelationshipDisplayOption( intValue );
                break ;

            case 3570:
                if ( reportColumn == null ) {
                    return ;
                }
                reportColumn.setLimited( boolValue );
                break ;
            case 3571:
                if ( reportColumn == null ) {
                    return ;
                }
                reportColumn.setLimitOperation( intValue );
                break ;
            // 3572, 3600, 3700 and 3800 store nothing here. getObject returns null for 3572 and
            // the report cells, the distribution object and the chart list for the other three.
            case 3572:
                break ;

            case 3600:

                break ;

            case 3700:

                break ;
            case 3701:
                // Distribution note and base file location are stored untrimmed.
                getReport().getReportDefinition().getReportDistribution().setNote( stringValue );
                break;
            case 3702:
                getReport().getReportDefinition().getReportDistribution().setBaseFileLocation( stringValue );
                break;
            case 3705:
                getReport().getReportDefinition().getReportDistribution().setFormatFWW( boolValue );
                break;
            case 3706:
                getReport().getReportDefinition().getReportDistribution().setFormatXML( boolValue );
                break;
            case 3707:
                getReport().getReportDefinition().getReportDistribution().setFormatFWO( boolValue );
                break;
            case 3708:
                getReport().getReportDefinition().getReportDistribution().setFormatXLS( boolValue );
                // XLS and XLSX exclude each other: turning XLS on turns XLSX off, while turning
                // XLS off leaves XLSX alone. 3711 is refreshed in both cases so its component
                // matches.
                if ( boolValue ) {
                    getReport().getReportDefinition().getReportDistribution().setFormatXLSX( !boolValue );
                }
                updateWiredComponent( 3711 );
                break;
            case 3709:
                getReport().getReportDefinition().getReportDistribution().setFormatPDF( boolValue );
                break;
            case 3710:
                getReport().getReportDefinition().getReportDistribution().setFormatPrinter( boolValue );
                break;
            case 3711:
                getReport().getReportDefinition().getReportDistribution().setFormatXLSX( boolValue );
                // Mirror of 3708: turning XLSX on clears XLS, and 3708 is refreshed either way.
                if ( boolValue ) {
                    getReport().getReportDefinition().getReportDistribution().setFormatXLS( !boolValue );
                }
                updateWiredComponent( 3708 );
                break;

            case 3800:

                break ;
            // Cases 3801 to 3809 edit the current chart and return early when no chart is current.
            case 3801:
				if ( reportChart == null ) {
					return ;
				}
                reportChart.setTitle( stringValue );
                break ;
            case 3802:
				if ( reportChart == null ) {
					return ;
				}
                if ( ! ( value instanceof FontAndColor ) ) {
                    return ;
                }
                reportChart.setTitleFontAndColor( (FontAndColor)value );
                break;
            case 3803:
				if ( reportChart == null ) {
					return ;
				}
                reportChart.setWidth( intValue );
                break ;
            case 3804:
				if ( reportChart == null ) {
					return ;
				}
                reportChart.setHeight( intValue );
                break ;
            case 3805:
				if ( reportChart == null ) {
					return ;
				}
                // The series choice arrives as an int, and only 1 means the series are in columns.
                // getObject returns 1 or 0 to match.
                reportChart.setSeriesInColumn( intValue == 1 );
                break ;
            case 3806:
				if ( reportChart == null ) {
					return ;
				}
                reportChart.setUseDefaultSeriesColor( boolValue );
                break ;
            case 3807:
				if ( reportChart == null ) {
					return ;
				}
                reportChart.setXLabel( stringValue );
                break ;
            case 3808:
				if ( reportChart == null ) {
					return ;
				}
                reportChart.setYLabel( stringValue );
                break ;
            case 3809:
				if ( reportChart == null ) {
					return ;
				}
                if ( ! ( value instanceof FontAndColor ) ) {
                    return ;
                }
                reportChart.setLableFontAndColor( (FontAndColor)value );
                break;
            case 3810:
                break ;
            // 3810 and 9999 are accepted without storing anything, but the change is still
            // registered below.
            case 9999:
                break ;

            // An unknown id only prints a console warning; execution still reaches the
            // registration step below, so the report is marked dirty.
            default:
                System.out.println( objectId + " CHECK REPORT DEFINITION WIRING FOR UNHANDLED OBJECT ID") ;
        }
		// When the base class registers the change, the report is flagged dirty in the data model
		// and the who/when-updated components are refreshed, unless the edit came from one of
		// those two ids.
		if ( isRegisterChange() ) {
			dataModel.setDirty( report );
            if ( objectId != 1141 && objectId != 1142 ) {
                updateWiredComponents(
                    1141,
                    1142
                ) ;
            }
            // Any chart-range id from 3800 to 3810 also refreshes component 3850.
            if ( objectId >= 3800 && objectId <= 3810 ) {
                updateWiredComponent( 3850 ) ;
            }
		}
    }

    /**
     * Returns the value a component with this id should display, read live from the report
     * definition on every call, with no processing or delay gate except for 3542 and 3560. Ids
     * that depend on a current header/footer element, level, row, column or chart return null when
     * none is selected, except 3565, which returns 0. Primitive getters come back boxed, for
     * example as Integer, Boolean or Float.
     */
    @Override
	public Object getObject(int objectId) {

        ReportHeaderFooterElement hfe = getReport().getReportDefinition().getCurrentHeaderFooterElement() ;

        ReportLevel reportLevel = getReport().getReportDefinition().getCurrentLevel() ;
        ReportRow reportRow = null ;

        if ( reportLevel != null ) {
            reportRow = reportLevel.getCurrentReportRow() ;
        }

        ReportColumn reportColumn = getReport().getReportDefinition().getCurrentColumn() ;
        ReportChart reportChart = getReport().getReportDefinition().getCurrentChart() ;

        switch ( objectId ) {

            case 1110:
                return getReport().getReportDefinition().getReportControl().isNegativesAsBrackets();
            case 1111:
                return getReport().getReportDefinition().getReportControl().isVerticalGrid();
            case 1112:
                return getReport().getReportDefinition().getReportControl().isHorizontalGrid();
            case 1113:
                // Each call wraps the stored rounding factor in a new LocalId with an empty label,
                // matching the LocalId that case 1113 of updateObject expects.
                return new LocalId( getApplication(), getReport().getReportDefinition().getReportControl().getRoundingFactor(), "" );
            case 1114:
                return getReport().getReportDefinition().getReportControl().getRoundingNoDecimals();

            case 1120:
                if ( getReport().getReportDefinition().getReportControl().getColumnSourceType() == 1 ) {
                    return 1 ;
                }
                return 0 ;
            case 1121:
                return getReport().getReportDefinition().getReportControl().getColumnSourceClassOutline() ;
            case 1122:
                return getReport().getReportDefinition().getReportControl().getColumnSourceView() ;

            case 1130:
                return getReport().getReportDefinition().getReportControl().isOverrideDefaultFontColor();
            case 1131:
                return getReport().getReportDefinition().getReportControl().getStdFontAndColor();

            case 1140:
                // A null or blank comment is returned as null, so the component shows nothing
                // rather than whitespace.
                String note = getReport().getReportDefinition().getReportControl().getComment();
                if ( note == null || note.trim().length() == 0 ) {
                    return null ;
                }
                return note ;

            case 1141:
                // The who-last-updated value is returned through toString, so it must not be null
                // here.
                return getReport().getReportDefinition().getReportControl().getWhoLastUpdated().toString() ;

            case 1142:
            {
				Date date = getReport().getReportDefinition().getReportControl().getWhenLastUpdated() ;

				// A report with no last-updated date returns null instead of formatted text.
				if ( date == null ) {
					return null ;
				}

                Locale locale = getApplication().getLocaleManager().getLocale() ;
                // Formats the date with MEDIUM date style and SHORT time style in the
                // application's locale.
                return DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.SHORT, locale).format(date);
            }
            case 1143:
                return getReport().getReportDefinition().getReportControl().isDropEmptyRows() ;
            case 1144:

                // Reports false whenever dropping empty rows is off, so the consolidated option
                // shows as off even if its stored flag is true.
                if ( ! getReport().getReportDefinition().getReportControl().isDropEmptyRows() )
                    return false ;
                return getReport().getReportDefinition().getReportControl().isDropEmptyConsolidatedRows() ;


            case 2210:
                return getReport().getReportDefinition().getReportPage().getReportPageSelection().getSelectionType() ;
			case 2220:
				return getReport().getReportDefinition().getReportPage().getReportPageSelection().getElement() ;
            case 2221:
                return getReport().getReportDefinition().getReportPage().getReportPageSelection().isLimitElementRange() ;
			case 2222:
				return getReport().getReportDefinition().getReportPage().getReportPageSelection().getElementRanges();
			case 2230:
				return getReport().getReportDefinition().getReportPage().getReportPageSelection().getBaseElement() ;
			case 2231:
				return getReport().getReportDefinition().getReportPage().getReportPageSelection().getRelatedElement() ;
			case 2240:
				return getReport().getReportDefinition().getReportPage().getReportPageSelection().getTreeElement() ;
			case 2241:
				return getReport().getReportDefinition().getReportPage().getReportPageSelection().getTree() ;
			case 2242:
				return getReport().getReportDefinition().getReportPage().getReportPageSelection().isShowOnlyViewableNodes() ;
			case 2243:
				return getReport().getReportDefinition().getReportPage().getReportPageSelection().isShowOneLevelOnly();
			case 2244:
				return getReport().getReportDefinition().getReportPage().getReportPageSelection().getShowTreeLevelOnly();
			case 2245:
				return getReport().getReportDefinition().getReportPage().getReportPageSelection().isAllowSelectionsBelowLevelOnly();
			case 2246:
				return getReport().getReportDefinition().getReportPage().getReportPageSelection().getAllowSelectionBelowLevel();
			case 2247:
				return getReport().getReportDefinition().getReportPage().getReportPageSelection().isShowOnlyNodes();
			case 2248:
				return getReport().getReportDefinition().getReportPage().getReportPageSelection().getInitialExpandState();
			case 2250:
				return getReport().getReportDefinition().getReportPage().getReportPageSelection().isRunTimeSelection();

            case 2310:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().getHeaderHeight() ;
            case 2311:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().getFooterHeight();
            case 2312:
                // Reads slots 0, 1 and 2 of the column header heights array for ids 2312, 2313 and
                // 2314, the same slots updateObject writes.
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().getColumnHeaderHeights()[0];
            case 2313:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().getColumnHeaderHeights()[1];
            case 2314:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().getColumnHeaderHeights()[2];
            case 2320:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().isDisplayNotes();
            case 2321:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().isAllNotesYears();
            case 2322:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().isRunTimeNotesYear();
            case 2323:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().getNotesYear();
            case 2324:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().isRunTimeNotesVersion();
            case 2325:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().getNotesVersion();
            case 2326:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().isDisplayNotesAbove();

            case 2330:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().getPageTitleOption() ;
            case 2331:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().getTitleMask() ;
            case 2332:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().isPageBreakForNotes();

            case 2340:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().isDisplayCharts();
            case 2341:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().isDisplayChartsAbove();
            case 2342:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().isPageBreakForCharts();
            case 2343:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().getChartWidth();
            case 2344:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().getChartHeight();
            case 2345:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().getNoChartsPerRow();
            case 2346:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().isChartToExcelAsImages();

            case 2390:
                return getReport().getReportDefinition().getReportPage().getReportPageLayout().getNoFixedColumns();

            case 2410:
                return getReport().getReportDefinition().getReportPage().getReportPagePrinting().isFitWidthToPage() ;
			case 2411:
				return getReport().getReportDefinition().getReportPage().getReportPagePrinting().isFitHeightToPage() ;
            case 2412:
            {
                // Any non-zero stored orientation is shown as 1, matching how updateObject stores
                // it.
                int orientation = getReport().getReportDefinition().getReportPage().getReportPagePrinting().getDefaultOrientation() ;
                if ( orientation == 0 ) {
                    return 0 ;
                }
                return 1 ;
            }
            case 2413:
                return getReport().getReportDefinition().getReportPage().getReportPagePrinting().getPageBreakOption() ;
            case 2420:
                return getReport().getReportDefinition().getReportPage().getReportPagePrinting().isPrintAutomatically() ;
            case 2421:
                return getReport().getReportDefinition().getReportPage().getReportPagePrinting().isDistributeAutomatically() ;
            case 2422:
                return getReport().getReportDefinition().getReportPage().getReportPagePrinting().isStoreAutomatically() ;
            case 2423:
                // Like 1113, the margin unit is returned as a new LocalId with an empty label,
                // which case 2423 of updateObject unwraps.
                return new LocalId( getApplication(), getReport().getReportDefinition().getReportPage().getReportPagePrinting().getMarginUnit(), "" ) ;
            case 2424:
                return getReport().getReportDefinition().getReportPage().getReportPagePrinting().getMarginLeft() ;
			case 2425:
				return getReport().getReportDefinition().getReportPage().getReportPagePrinting().getMarginRight() ;
			case 2426:
				return getReport().getReportDefinition().getReportPage().getReportPagePrinting().getMarginTop() ;
			case 2427:
				return getReport().getReportDefinition().getReportPage().getReportPagePrinting().getMarginBottom() ;
			case 2428:
				return getReport().getReportDefinition().getReportPage().getReportPagePrinting().getHorzAlignment() ;
            case 2429:
                return getReport().getReportDefinition().getReportPage().getReportPagePrinting().isStretchNotesAcrossPage() ;

            case 3100:
                if ( hfe == null ) {
                    return null ;
                }
                return hfe.getFontAndColor();
            case 3110:
                if ( hfe == null ) {
                    return null ;
                }
                return hfe.getGraphic();

            case 3210:
                if ( reportLevel == null ) {
                    return null ;
                }
                return reportLevel.isReverseDisplayedSign() ;
            case 3211:
                if ( reportLevel == null ) {
                    return null ;
                }
                return reportLevel.isDisplayZeros();
            case 3212:
                if ( reportLevel == null ) {
                    return null ;
                }
                return reportLevel.isAutoTotal() ;
            case 3213:
                if ( reportLevel == null ) {
                    return null ;
                }
                return reportLevel.isAutoExpand() ;
            case 3214:
                if ( reportLevel == null ) {
                    return null ;
                }
                return reportLevel.isSingleRow() ;
            case 3220:
                if ( reportLevel == null ) {
                    return null ;
                }
                return reportLevel.getTitleOption() ;
            case 3221:
                if ( reportLevel == null ) {
                    return null ;
                }
                return reportLevel.getMask() ;
            case 3222:
                if ( reportLevel == null ) {
                    return null ;
                }
                // The stored SwingConstants alignment is turned back into the 0/1/2 index; an
                // unmapped constant shows as 0.
                return translateAlignmnentToInt( reportLevel.getTitleAlignment() ) ;
			case 3223:
                if ( reportLevel == null ) {
                    return null ;
                }
				return reportLevel.getSortOption() ;
            case 3230:
                if ( reportLevel == null ) {
                    return null ;
                }
                return reportLevel.isFontFromColumn() ;
            case 3231:
                if ( reportLevel == null ) {
                    return null ;
                }
                return reportLevel.isFontColorFromColumn() ;
            case 3232:
                if ( reportLevel == null ) {
                    return null ;
                }
                return reportLevel.isBackgroundColorFromColumn() ;
            case 3233:
                if ( reportLevel == null ) {
                    return null ;
                }
                return reportLevel.getFontAndColor() ;
            case 3234:
                if ( reportLevel == null ) {
                    return null ;
                }
                return reportLevel.isNoDecimalsFromColumn() ;
            case 3235:
                if ( reportLevel == null ) {
                    return null ;
                }
                return reportLevel.getNoDecimals() ;
			case 3236:
				if ( reportLevel == null ) {
					return null ;
				}
				return reportLevel.isCurrSymbolFromColumn() ;
            case 3237:
                if ( reportLevel == null ) {
                    return null ;
                }
                return reportLevel.getCurrencySymbol() ;
            case 3240:
                if ( reportLevel == null ) {
                    return null ;
                }
                return reportLevel.isLimitRange() ;
            case 3242:
                if ( reportLevel == null ) {
                    return null ;
                }
                return reportLevel.getElementRanges() ;

            case 3243:
                if ( reportLevel == null ) {
                    return null ;
                }
                return reportLevel.getLevelHeight() ;

			case 3300:
				// Returns the current level itself, which is null when no level is selected.
				return reportLevel ;

            case 3301:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.isLimitRange() ;
            case 3302:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.getElementRanges() ;
            case 3303:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.isOverrideColFormula() ;
            case 3304:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.getFormula() ;
            case 3305:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.isFontFromColumn() ;
            case 3306:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.isFontColorFromColumn() ;
            case 3307:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.isBackgroundColorFromColumn() ;
            case 3308:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.getFontAndColor() ;
            case 3309:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.isNoDecimalsFromColumn() ;
            case 3310:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.getNoDecimals() ;
            case 3311:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.isCurrSymbolFromColumn() ;
            case 3312:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.getCurrencySymbol() ;
            case 3313:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.isReverseDisplayedSign() ;
            case 3314:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.isUnderscore() ;
            case 3315:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.isOverscore() ;
            case 3316:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.getRowHeight() ;
            case 3317:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.isDoubleUnderscore() ;
            case 3318:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.isPageBreak() ;
            case 3319:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.isLimited() ;
            case 3320:
                if ( reportRow == null ) {
                    return null ;
                }
                return reportRow.getLimitOperation() ;

			case 3321: {
				return null;
			}

			case 3400:
                // Returns the whole column list rather than a single column setting; no current
                // column is needed.
                return getReport().getReportDefinition().getReportColumns() ;

			case 3401:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.getColumnHeader( 0 ).getDescription() ;
			case 3402:
                if ( reportColumn == null ) {
                    return null ;
                }
				return reportColumn.getColumnHeader( 1 ).getDescription() ;
			case 3403:
                if ( reportColumn == null ) {
                    return null ;
                }
				return reportColumn.getColumnHeader( 2 ).getDescription() ;
            case 3404:
                if ( reportColumn == null ) {
                    return null ;
                }
                return translateAlignmnentToInt( reportColumn.getHeaderAlignment() ) ;
			case 3410:
                if ( reportColumn == null ) {
                    return null ;
                }
				return reportColumn.isDisplayCurrencySymbol() ;
			case 3411:
                if ( reportColumn == null ) {
                    return null ;
                }
				return reportColumn.isCurrencySymbolFirstLineOnly() ;
			case 3412:
                if ( reportColumn == null ) {
                    return null ;
                }
				return reportColumn.getCurrencySymbol() ;
			case 3420:
                if ( reportColumn == null ) {
                    return null ;
                }
				return reportColumn.isOverrideClassDecimals() ;
			case 3421:
                if ( reportColumn == null ) {
                    return null ;
                }
				return reportColumn.getNoDecimals() ;
			case 3430:
                if ( reportColumn == null ) {
                    return null ;
                }
				return reportColumn.isOverrideStandardFormatting() ;
			case 3431:
                if ( reportColumn == null ) {
                    return null ;
                }
				return reportColumn.getFontAndColor() ;
			case 3432:
                if ( reportColumn == null ) {
                    return null ;
                }
				return reportColumn.getColumnWidth() ;
			case 3433:
                if ( reportColumn == null ) {
                    return null ;
                }
				return reportColumn.isRollupAndSubtotal() ;
			case 3434:
                if ( reportColumn == null ) {
                    return null ;
                }
				return reportColumn.isBalanceFromLines() ;

            case 3510:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.getFormula() ;
            case 3511:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.isVerticalPercentage() ;
            case 3512:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.getBaseRow() ;
            case 3513:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.isCalcApplyToBalance() ;
            case 3514:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.isCalcBalanceFromLines() ;
            case 3515:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.isCalcApplyToSummary() ;
            case 3516:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.isCalcRollupAndSubtotal() ;
            case 3517:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.isCalcOverrideAutoSubtotals() ;

            case 3518:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.getSortOption() ;
            case 3520:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.isRunTimeVersion() ;
            case 3521:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.getVersion() ;
            case 3522:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.isRunTimeYear() ;
            case 3523:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.getYearOffset() ;
            case 3524:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.getYear() ;
            case 3525:
                if ( reportColumn == null ) {
                    return null ;
                }

                // Run-time period is checked before rollup, so if both flags are set the component
                // shows 0. With neither flag set it shows 1.
                if ( reportColumn.isRunTimePeriod() ) {
                    return 0 ;
                }
                if ( reportColumn.isRollup() ) {
                    return 2 ;
                }

                return 1 ;

            case 3526:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.getPeriodOffset() ;
            case 3527:
                if ( reportColumn == null ) {
                    return null ;
                }
                // Source type 0 returns the class column; any other type returns the view column,
                // matching the two slots case 3527 fills.
                if ( getReport().getReportDefinition().getReportControl().getColumnSourceType() == 0 )
                {
                    return reportColumn.getClassColumn() ;
                }
                return reportColumn.getViewColumn() ;

            case 3528:
                if ( reportColumn == null ) {
                    return null ;
                }
                // When the column's rollup node equals the placeholder node and at least one
                // rollup tree is cached, the first cached tree is shown. For example, with cached
                // trees [T, U] a placeholder column shows T; with an empty cache the placeholder's
                // own tree is returned.
                if ( reportColumn.getRollupTreeNode().equals( TreeNode.placeHolderTreeNode ) && rollupTrees.size() > 0 ) {
                    return rollupTrees.get(0) ;
                }
                return reportColumn.getRollupTreeNode().getTree() ;
            case 3529:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.getRollupTreeNode() ;

            case 3530:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.isYearToDate() ;

            case 3540:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.getLookupType() ;
            case 3541:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.getLookupElement() ;
            case 3542:
            {
                if ( reportColumn == null ) {
                    return null ;
                }

                // While updates are delayed, a queued selection for 3542 is returned in place of
                // the stored lookup fields, so the component keeps its pending choice.
                if ( isDelayUpdates() ) {
                    if (getObjectFromDelayedUpdates(3542) != null)
                    {
                        Object o = getObjectFromDelayedUpdates(3542);
                        return o;
                    }
                }

                ClassVersionColumn cvc = new ClassVersionColumn(
                        reportColumn.getLookupClass(),
                        reportColumn.getLookupVersion(),
                        reportColumn.getLookupClassColumn()
                );

                return cvc ;
            }
            case 3543:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.isLookupRunTimeVersion() ;
            case 3544:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.isLookupRunTimeYear() ;
            case 3545:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.getLookupYear() ;
            case 3546:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.getLookupYearOffset() ;

            case 3550:
            {
                if ( reportColumn == null ) {
                    return null ;
                }

                // A new ElementTreeLevel is built from the column's three relationship fields on
                // every call; the lowest-level flag is not copied into it.
                ElementTreeLevel etl = new ElementTreeLevel() ;

                etl.setElement( reportColumn.getTreeElementRelationship() );
                etl.setTree( reportColumn.getRelationshipTree() );
                etl.setTreeLevel( reportColumn.getRelationshipTreeLevel() );

                return etl ;
            }
            case 3560:
            {
                if ( reportColumn == null ) {
                    return null ;
                }
                // As with 3542, a queued delayed value takes priority over the column's stored
                // base and related elements.
                if ( isDelayUpdates() ) {
                    if (getObjectFromDelayedUpdates(3560) != null)
                    {
                        Object o = getObjectFromDelayedUpdates(3560);
                        return o;
                    }
                }

                ElementRel er = new ElementRel() ;

                er.setBaseElement( reportColumn.getBaseElement() );
                er.setRelatedElement( reportColumn.getRelatedElement() );

                return er;
            }
            case 3565:
                if ( reportColumn == null ) {
                    // This id returns 0 instead of null when no column is selected, so the
                    // component always receives a number.
                    return 0 ;
                }
                return reportColumn.getRelationshipDisplayOption() ;

            case 3570:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.isLimited() ;
            case 3571:
                if ( reportColumn == null ) {
                    return null ;
                }
                return reportColumn.getLimitOperation() ;

            case 3572:
                return null ;

            case 3600:
                return getReport().getReportDefinition().getReportCells() ;

            case 3700:
                return getReport().getReportDefinition().getReportDistribution() ;
            case 3701:
                return getReport().getReportDefinition().getReportDistribution().getNote() ;
            case 3702:
                return getReport().getReportDefinition().getReportDistribution().getBaseFileLocation() ;
            case 3705:
                return getReport().getReportDefinition().getReportDistribution().isFormatFWW() ;
            case 3706:
                return getReport().getReportDefinition().getReportDistribution().isFormatXML() ;
            case 3707:
                return getReport().getReportDefinition().getReportDistribution().isFormatFWO() ;
            case 3708:
                return getReport().getReportDefinition().getReportDistribution().isFormatXLS() ;
            case 3709:
                return getReport().getReportDefinition().getReportDistribution().isFormatPDF() ;
            case 3710:
                return getReport().getReportDefinition().getReportDistribution().isFormatPrinter() ;
            case 3711:
                return getReport().getReportDefinition().getReportDistribution().isFormatXLSX() ;

            case 3800:
                // Returns the chart list itself; the per-chart ids that follow use the current
                // chart.
                return getReport().getReportDefinition().getReportCharts() ;

            case 3801:
                if ( reportChart == null ) {
                    return null ;
                }
               return reportChart.getTitle() ;
            case 3802:
                if ( reportChart == null ) {
                    return null ;
                }
                return reportChart.getTitleFontAndColor() ;
            case 3803:
                if ( reportChart == null ) {
                    return null ;
                }
				return reportChart.getWidth() ;
            case 3804:
                if ( reportChart == null ) {
                    return null ;
                }
				return reportChart.getHeight() ;
            case 3805:
                if ( reportChart == null ) {
                    return null ;
                }
                // The boolean series setting is shown as 1 or 0, the same int form case 3805 of
                // updateObject reads.
                return reportChart.isSeriesInColumn()?1:0 ;
            case 3806:
                if ( reportChart == null ) {
                    return null ;
                }
                return reportChart.isUseDefaultSeriesColor() ;
            case 3807:
                if ( reportChart == null ) {
                    return null ;
                }
                return reportChart.getXLabel() ;
            case 3808:
                if ( reportChart == null ) {
                    return null ;
                }
                return reportChart.getYLabel() ;
            case 3809:
                if ( reportChart == null ) {
                    return null ;
                }
                return reportChart.getLableFontAndColor() ;

            default:
                // Unknown ids print a console warning and return null.
                System.out.println( objectId + " CHECK REPORT DEFINITION WIRING FOR UNHANDLED OBJECT ID") ;
                return null ;
        }
    }

    /**
     * Collects the distinct trees used by the period rollup nodes of the driver class outline's
     * columns, in the order they are first met. The driver class outline is assumed to be
     * non-null.
     */
    public Vector<Tree> getRollupTreeList() {

        ClassOutline co = getReport().getReportDefinition().getReportControl().getDriverClassOutline() ;
        Vector<Tree> rollupTreesList = new Vector<Tree>() ;

        for ( ClassColumn cc : co.getClassColumns() ) {
            TreeNode tn = cc.getPeriodRollupTreeNode() ;
            // A column counts only if its rollup node exists, has a tree, that tree's id is not
            // blank, and the node's unique id is zero or more.
            if ( tn != null && tn.getTree() != null && tn.getTree().getTreeId().trim().length() != 0 && tn.getNodeUniqueId() >= 0 ) {
                Tree tree = tn.getTree() ;
                // Duplicates are skipped with contains, which compares trees with equals. For
                // example, columns A and B on tree T and column C on tree U give [T, U].
                if ( rollupTreesList.contains(tree) )
                    continue ;
                rollupTreesList.addElement( tree ) ;
            }
        }

        return rollupTreesList ;
    }

}
