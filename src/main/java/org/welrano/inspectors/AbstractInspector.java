/*
 * Base class for inspector adapters. It holds an ID derived from the concrete class, plus name,
 * category and merit set through setup, and the input stored by setInput. The two-argument
 * createPartControl forwards to the three-argument form with the stored input, so setInput should
 * come first. newInstance reflectively builds a fresh object of the same concrete class. The
 * static GridData helpers, pack and createComposite size controls for a three-column GridLayout.
 * createAddonMenu puts a menu-contributed toolbar into a shelf item's header that shows only while
 * the item is expanded.
 */
package org.welrano.inspectors;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;

import org.welrano.rcp.IDUtilities;
import org.welrano.ui.CBTableConfigurer;
import org.welrano.ui.WorkbenchUtilities;
import org.welrano.ui.pshelf.PShelfItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.menus.IMenuService;

public abstract class AbstractInspector<T> implements IInspectorAdapter<T> {

    /**
     * Shared empty array, so getSupportedContentTypes returns an empty array rather than null
     * unless overridden.
     */
    private static final String[] NO_CONTENT_TYPES = new String[0];

    protected double merit;
    /**
     * Computed per instance from the runtime class, so each subclass gets its own ID.
     */
    private   String id = IDUtilities.id(getClass());
    private   String name;
    private   String category;
    private InspectorInput<T> input;


    public final String getId() {
        return id;
    }

    public double getMerit() {
        return merit;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }


    /**
     * newInstance only runs the constructor, so these values are not copied to the new instance;
     * it needs its own setup call.
     */
    public final void setup(String name, String category, double merit) {
        this.name     = name;
        this.category = category;
        this.merit    = merit;
    }

    public String[] getSupportedContentTypes() {
        return NO_CONTENT_TYPES;
    }

    /**
     * Subclasses that can load files override this; by default every call fails with an
     * IOException naming the file's absolute path.
     */
    public T loadFrom(File file) throws IOException {
        throw new IOException("Cant't load:" + file.getAbsolutePath());
    }


    /**
     * Spans the given number of columns and grabs only vertical space; fillHorizontal and fillBoth
     * mirror this for the other directions.
     */
    protected static GridData fillVertical(int columns) {
        return new GridData(
            SWT.DEFAULT, // horizontalAlignment
            SWT.FILL,    // verticalAlignment
            false,       // grabExcessHorizontalSpace
            true,        // grabExcessVerticalSpace
            columns,     // horizontalSpan
            1);
    }

    protected static GridData fillHorizontal(int columns) {
        return new GridData(
            SWT.FILL,     // horizontalAlignment
            SWT.DEFAULT,  // verticalAlignment
            true,         // grabExcessHorizontalSpace
            false,        // grabExcessVerticalSpace
            columns,      // horizontalSpan
            1);

    }

    protected static GridData fillBoth(int columns) {
        return new GridData(
            SWT.FILL,     // horizontalAlignment
            SWT.FILL,     // verticalAlignment
            true,         // grabExcessHorizontalSpace
            true,         // grabExcessVerticalSpace
            columns,      // horizontalSpan
            1);
    }


    public void addToolbarItems(IToolBarManager manager) {
    }

    public void removeToolbarItems(IToolBarManager manager) {
    }

    /**
     * Uses the declared no-argument constructor, made accessible so private constructors work too.
     * Any Throwable, such as a missing constructor or one that throws, yields null, so callers
     * must check for null.
     */
    @SuppressWarnings("unchecked")
    public final IInspectorAdapter<T> newInstance() {
        try {
            Constructor<IInspectorAdapter<T>> c = (Constructor)getClass().getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Sets size hints from the composite's preferred size. Heights under 32 get 8 pixels added and
     * the result is at least 16: a height of 20 gives 28, 5 gives 16 and 40 stays 40.
     */
    protected void pack(Composite composite) {
        Point size = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // The layout data must be a GridData or null; any other type fails the cast.
        GridData  gd = (GridData)composite.getLayoutData();
        // Without layout data, the composite also gets a three-column GridLayout and new
        // top-aligned GridData that fills horizontally.
        if (gd == null) {
            composite.setLayout(new GridLayout(3, false));
            gd = new GridData(SWT.FILL,  SWT.TOP,  true,  false);
        }

        gd.widthHint  = size.x;
        gd.heightHint = Math.max(16, size.y < 32 ? size.y + 8 : size.y);
        composite.setLayoutData(gd);
    }

    protected Composite createComposite(Composite parent) {
        Composite space = new Composite(parent,SWT.NONE);
        space.setLayout(createLayout());
        space.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        return space;
    }

    protected Layout createLayout() {
        return createDefaultLayout();
    }

    /**
     * Three columns of unequal width with an 8-pixel right margin, matching the column count the
     * fill helpers assume.
     */
    protected static GridLayout createDefaultLayout() {
        GridLayout layout = new GridLayout(3, false);
        layout.marginRight = 8;
        return layout;
    }
    public boolean isInitiallyCollapsed() {
        return false;
    }

    protected static GridData fillVertical() {
        return fillVertical(3);
    }

    protected static GridData fillHorizontal() {
        return fillHorizontal(3);
    }

    protected static GridData fillBoth() {
        return fillBoth(3);
    }

    /**
     * Takes the height hint from CBTableConfigurer.computeHeight and applies the updated GridData
     * to the control.
     */
    protected void adjustMinHeight(Control control, GridData gd) {
        gd.heightHint = CBTableConfigurer.computeHeight(control);
        control.setLayoutData(gd);
    }

    public int getVerticalMargin() {
        return 2;
    }

    public Control getDragSource() {
        return null;
    }

    /**
     * The field is assigned before the null check, so a null argument clears the stored input and
     * then throws. Otherwise it always returns true.
     */
    public boolean setInput(InspectorInput<T> input) {
        this.input = input;
        if (input == null) {
            throw new NullPointerException("null input");
        }

        return true;
    }

    public InspectorInput<T> getInput() {
        return input;
    }

    /**
     * Subclasses override the three-argument form; the input passed is null unless setInput was
     * called before.
     */
    public void createPartControl(Inspector inspector, Composite parent) {
        createPartControl(inspector,parent,input);
    }

    @Deprecated
    public void createPartControl(Inspector inspector, Composite parent, InspectorInput<T> input) {
    }

    public boolean isVisible() {
        return true;
    }


    /**
     * The composite's data must be a PShelfItem. Its addon area 1 receives a flat, right-aligned
     * toolbar that IMenuService fills with the contributions registered for menuId.
     */
    protected void createAddonMenu(Composite composite, final String menuId) {
        final PShelfItem item   = (PShelfItem)composite.getData();
        Composite        addons = item.getAddon(1);

        final ToolBarManager tbm = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
        ToolBar toolBar = tbm.createControl(addons);

        toolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
        // the toolbar is only shown while its shelf item is expanded
        item.getParent().addExpandListener(new ExpandListener() {
                public void itemCollapsed(ExpandEvent arg0) {
                    handleEvent(arg0, false);
                }

                public void itemExpanded(ExpandEvent arg0) {
                    handleEvent(arg0, true);
                }

                private void handleEvent(ExpandEvent arg0, boolean expanded) {
                    // The shelf reports expand events for all its items; the identity check
                    // ensures only this item's toolbar is toggled.
                    if (arg0.item == item) {
                        toolBar.setVisible(expanded);
                    }

                }
            });

        ((IMenuService) WorkbenchUtilities.getService(null, IMenuService.class)).populateContributionManager(tbm, menuId);
    }
}
