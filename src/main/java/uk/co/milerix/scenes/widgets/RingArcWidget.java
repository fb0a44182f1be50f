/*
 * Draws one segment of a ring chart as a scene widget: a full circle when the arc's generation is
 * 1, otherwise a ring sector between the arc's radius and that radius minus its ring width,
 * centred on the middle of the size dimension. calculateBounds builds the shared shape from the
 * arc and size and sets the preferred bounds. contains, getCursorAt and paintWidget all use that
 * shape, so setArc/setSize and calculateBounds must come before painting or hit tests. paintWidget
 * fills and outlines the shape, then draws the label in one of three ways, chosen by the sector's
 * angular extent: a centred wrapped block, characters curved along the ring, or short radial
 * lines.
 */
package uk.co.milerix.scenes.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.RingArc;
import uk.co.milerix.scenes.actions.CustomClickAction;
import uk.co.milerix.scenes.actions.CustomHoverAction;

public class RingArcWidget extends Widget {
	
	/**
	 * Read once when the widget is created, so a later change to the setting does not reach an
	 * existing widget; used only when the arc has no colour of its own.
	 */
	private Color backgroundColour = Config.settings.getIndividualBoxBackgroundColour();
	/**
	 * The 12-point font is used for sectors wider than 12 degrees, font2 for those over 5 degrees,
	 * and font4 for narrower ones.
	 */
	private Font font = new Font("Arial", Font.BOLD, 12);
	private Font font2 = new Font("Arial", Font.BOLD, 8);
	private Font font4 = new Font("Arial", Font.BOLD, 4);
	

	/**
	 * Supplies generation, radius, ring width, start and end angles in degrees, colour and label;
	 * calculateBounds and paintWidget read it without a null check.
	 */
	protected RingArc arc;

	/**
	 * Built in widget-local coordinates by calculateBounds; stays null until that method runs.
	 */
	private Shape shape;
	private Individual individual;
	private Dimension size;
	/**
	 * Only stored and returned by this class.
	 */
	private Point distance;
	
	private CustomClickAction clickAction = new CustomClickAction();
	private CustomHoverAction hoverAction = new CustomHoverAction();
	private Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	
	/**
	 * Registers no actions or cursor, and leaves arc unset until setArc is called.
	 */
	public RingArcWidget(Scene scene) {
		super(scene);
	}
	
	/**
	 * Click and hover actions plus the hand cursor are attached only through this constructor.
	 */
	public RingArcWidget(Scene scene, RingArc arc) {
		super(scene);
		this.arc = arc;
		
		getActions().addAction(clickAction);
		getActions().addAction(hoverAction);
		
		setCursor(handCursor);
	}
	
	public String getToolTipTextNew() {
        return arc != null ? arc.getLabel() : null;
    }
	
	/**
	 * Because the test uses the exact shape, the hand cursor shows only over the circle or sector
	 * itself, and null is returned for the empty corners of the rectangular bounds.
	 */
	public Cursor getCursorAt(Point localLocation) {
		if (contains(localLocation))
			return getCursor();
		else
			return null;
	}
	/**
	 * Hit-testing follows the curved outline rather than the bounding rectangle; it requires
	 * calculateBounds to have created the shape.
	 */
	public boolean contains(Point point) {
		return this.shape.contains(point);
	}
	
	public void calculateBounds() {
		// The chart centre is half the size, e.g. size 800x800 gives centre (400, 400), and a
		// generation-1 radius of 100 then yields a circle at left 300, top 300, diameter 200.
		double x = this.size.getWidth()/2;  
		double y = this.size.getHeight()/2; 
				
		if (this.arc.getGeneration() == 1) {
			double left  = x - this.arc.getRadius();
			double top   = y - this.arc.getRadius();
			double diameter = this.arc.getRadius() * 2; 

			this.shape = new Ellipse2D.Double(left, top, diameter, diameter);
		}
		else {
			// Extent in degrees, e.g. start 30 and end 75 give a 45-degree sector.
			double extent  = this.arc.getEnd() - this.arc.getStart();
			
			this.shape = createArcShape(x, y, this.arc.getRadius(), this.arc.getRingwidth(), this.arc.getStart(), extent);
		}
		
		// getBounds rounds outward to whole pixels, so the preferred bounds always enclose the
		// shape.
		Rectangle bounds = this.shape.getBounds();
		
		setPreferredBounds(bounds);
	}
	
	@Override
	protected void paintWidget () {
		Graphics2D g2 = getGraphics ();
		double x = this.size.getWidth()/2;  
		double y = this.size.getHeight()/2; 
		
		if (this.arc.getColor() == null)
			g2.setColor (this.backgroundColour);
		else
			g2.setColor (this.arc.getColor());
		
		if (this.arc.getGeneration() == 1) {
			double left  = x - this.arc.getRadius();
			double top   = y - this.arc.getRadius();

			// The shape comes from the last calculateBounds call; only the centre is recomputed
			// here.
			g2.fill (this.shape);
			g2.setColor (Config.settings.getIndividualBoxBorderColour());
			g2.draw (this.shape);

			// The label box is centred on the circle's centre: with radius 100 and centre 400,
			// newLeft = 300 + 40 = 340 and the box is 120 wide, spanning 340 to 460.
			double newLeft  = left + ((this.arc.getRadius()/2) - 10.0d);
			double newTop   = top + ((this.arc.getRadius()/2) - 10.0d);

			Rectangle bounds = new Rectangle((int)newLeft, (int)newTop, (int)this.arc.getRadius() + 20, (int)this.arc.getRadius() + 20);
			drawString(g2, this.arc.getLabel(), this.font, Color.BLACK, bounds);
		}
		else {
			double extent  = this.arc.getEnd() - this.arc.getStart();
			
			g2.fill (this.shape);
			
			g2.setColor (Config.settings.getIndividualBoxBorderColour());
			g2.draw (this.shape);
			
			g2.setColor (Color.BLACK);
			
			// A wider sector can hold larger glyphs, so the font shrinks with the angle.
			if (extent > 12.0d)
				g2.setFont (this.font);
			else
				g2.setFont (this.font2);
			
			// Sectors over 5 degrees get the label curved along the ring; narrower ones get it
			// written radially, using the 4-point font.
			if (extent > 5.0d)
				drawCircleText (g2, this.arc.getLabel(), new Point2D.Double(x, y), this.arc.getRadius(), this.arc.getStart(), extent);
			else {
				if (this.arc.getGeneration() == 8)
					g2.setFont (font4);
				else
					g2.setFont (font4);
				drawCircleText2 (g2, this.arc.getLabel(), new Point2D.Double(x, y), this.arc.getRadius(), this.arc.getStart(), extent);
			}
		}
	}
	
	/**
	 * Builds the outline from the outer arc, a line to the far end of the inner arc, the inner arc
	 * traced backwards, and a line to the outer arc's starting point. The inner ellipse is inset
	 * by width on every side, e.g. radius 200 and width 40 give an inner radius of 160.
	 */
	private Shape createArcShape(double centerX, double centerY, double radius, double width, double start, double extent) {
		GeneralPath gp = new GeneralPath();
		GeneralPath temp = new GeneralPath();
		
		double left  = centerX - radius;
		double top   = centerY - radius;

		Shape outer = new Arc2D.Double(left, top, 2 * radius, 2 * radius, start, extent, Arc2D.OPEN);
        Shape inner = new Arc2D.Double(left + width, top + width, 2 * radius - 2 * width, 2 * radius - 2 * width, start + extent, -extent, Arc2D.OPEN);
        
        gp.append(outer, false);
        
        // temp is never returned; it is used only to read endpoints through getCurrentPoint, here
        // the inner arc's point at start + extent.
        temp.append(new Arc2D.Double(left + width, top + width, 2 * radius - 2 * width, 2 * radius - 2 * width, start, extent, Arc2D.OPEN), false);
        
        Point2D point = temp.getCurrentPoint();
        
        if (point != null)
        	gp.lineTo(point.getX(), point.getY());
        
        gp.append(inner, false);
        
        // After this second append, temp's current point is the outer arc at the start angle,
        // which closes the outline.
        temp.append(new Arc2D.Double(left, top, 2 * radius, 2 * radius, start + extent, -extent, Arc2D.OPEN), false);
        
        point = temp.getCurrentPoint();
        
        gp.lineTo(point.getX(), point.getY());
		
		return gp;
	}
	/**
	 * Lays out text with LineBreakMeasurer in two passes: the first moves the starting y up from
	 * the vertical centre, and the second draws each line horizontally centred in bounds.
	 */
	private void drawString( Graphics g, String text, Font font, Color color, Rectangle bounds )
    {
      Graphics2D g2D = (Graphics2D)g;

      // Use LineBreakMeasurer to count line breaks in order 
      // to vertically center the text block.

      // Create a new AttributedCharacterIterator with the text and Font.
      AttributedString attributedString = new AttributedString(text);
      attributedString.addAttribute( TextAttribute.FOREGROUND, color );
      attributedString.addAttribute( TextAttribute.FONT, font );
      AttributedCharacterIterator attributedCharIterator = attributedString.getIterator();

      FontRenderContext fontContext = g2D.getFontRenderContext();
      LineBreakMeasurer lineMeasurer = new LineBreakMeasurer( attributedCharIterator, fontContext );

      Point targetLocation = new Point( bounds.x, bounds.y );
      int nextOffset = 0;  
      // Vertically center the text.
      targetLocation.y = bounds.y + bounds.height / 2;
      // Each line moves the start up by half its height, but never above bounds.y; e.g. two
      // 16-pixel lines in a box with y 340 and height 120 start at 400 - 16 = 384.
      while( lineMeasurer.getPosition() < text.length() ) { 
        // Determine the index for the end of the current line.
        nextOffset = lineMeasurer.nextOffset( bounds.width );
        // Extract the text substring from the source string so we can locate by '\n'.
        nextOffset = nextTextIndex( nextOffset, lineMeasurer.getPosition(), text );
        TextLayout textLayout = lineMeasurer.nextLayout( bounds.width, nextOffset, false );
        float height = textLayout.getAscent() + textLayout.getLeading() + textLayout.getDescent();
        if ( bounds.y <= targetLocation.y - height / 2 ) {
          targetLocation.y -= height / 2;
        }
      }
      // nextLayout has consumed the text during measuring, so the measurer is rewound to let the
      // drawing pass lay out the same lines again.
      lineMeasurer.setPosition( 0 );

      // Render the text.
      targetLocation.x = bounds.x + bounds.width;
      Rectangle consumedBounds = new Rectangle( targetLocation.x, targetLocation.y, 0, 0 );
      while( lineMeasurer.getPosition() < text.length() ) 
      {  
        // Determine the index for the end of the current line.
        nextOffset = lineMeasurer.nextOffset( bounds.width );
        // Extract the text substring from the source string so we can locate by '\n'.
        nextOffset = nextTextIndex( nextOffset, lineMeasurer.getPosition(), text );

        TextLayout textLayout = lineMeasurer.nextLayout( bounds.width, nextOffset, false );

        // Draw the centered text for the line.
        Rectangle2D textBounds = textLayout.getBounds();
        // Adding the ascent turns the line's top into its baseline; adding leading and descent
        // afterwards moves to the next line's top.
        targetLocation.y += textLayout.getAscent();
        consumedBounds.width = Math.max( consumedBounds.width, (int)textBounds.getWidth() );
        // Center the text within the target bounds.
        targetLocation.x = bounds.x + bounds.width/2 - (int)( textBounds.getWidth()/2 );
        consumedBounds.x = Math.min( consumedBounds.x, targetLocation.x );
        textLayout.draw( g2D, targetLocation.x, targetLocation.y );
        targetLocation.y += textLayout.getLeading() + textLayout.getDescent();
      }
    }


    /**
     * Scanning starts one past the current position, so a newline at the very start of a line does
     * not create an empty line. For "ab\ncd" at position 0 with nextOffset 5 this returns 2
     * ("ab"); the next line then runs from 2 to 5.
     */
    private static int nextTextIndex( int nextOffset, int measurerPosition,
        String text )
    {
        // Stop the line early at the first '\n' after the current position.
        for ( int i = measurerPosition + 1; i < nextOffset; i++ ) {
          if ( text.charAt( i ) == '\n' ) {
            return i;
          }
        }
        return nextOffset;
      }
    
	/**
	 * Draws the text character by character along the arc, wrapping at
	 * spaces into further rings when the arc's angle range is used up.
	 */
	private static void drawCircleText(Graphics2D g, String text, Point2D.Double center, double radius, double start, double extent)
	{
		// The original transform is restored at the end, so rotations made here do not leak into
		// later painting.
		AffineTransform old = g.getTransform();
		double angle = 0;
		
		// Sectors starting between 0 and 180 degrees lie in the upper half and use a baseline
		// above the centre. Their first rotation turns the 12 o'clock position to the
		// clockwise-first edge, start + extent; lower sectors rotate the 6 o'clock position to the
		// start edge.
		if (start < 180.0 && start > -1.0) {
			angle = 90.0 - (start + extent);
		}
		else {
			angle = 270.0 - start;
		}
		
		double curangle = Math.toRadians(angle);
		double padding = 2.5d;
		
		// Padding is the blank margin in degrees on each side, e.g. extent 45 gives padding 1.5,
		// so 42 degrees are left for text.
		if (extent < 7.0d)
			padding = 0.125d;
		else if (extent < 13.0d)
			padding = 0.25d;
		else if (extent < 25.0d)
			padding = 1.0d;
		else if (extent < 50.0d)
			padding = 1.5d;
		else if (extent < 100.0d)
			padding = 2.0d;
		
		double step = Math.toRadians(padding);
		double angleRange = Math.toRadians(extent - 2.0*padding);
		char[] ch = text.toCharArray();
		FontMetrics fm = g.getFontMetrics();
		AffineTransform xform1 = (AffineTransform) old.clone();
		xform1.translate(center.getX(), center.getY());
		// lineHeight is half the font height, so the fitting pass shifts by half a line and the
		// drawing pass steps by a full one.
		double lineHeight =  (fm.getHeight()/2);
		
		double x = 0;
		double y = 0;
		
		// x becomes the rotation for the middle of the usable angle. The first baseline sits 50
		// pixels inside the outer radius, either above or below the centre.
		if (start < 180.0 && start > -1.0) {
			y = -radius + 50.0d;
			y += lineHeight / 2.0d;
			x = curangle + angleRange/2.0;
		}
		else {
			y = radius - 50.0d;
			y += lineHeight / 2.0d;
			x = curangle - angleRange/2.0;
		}

		final Set<Integer> lineBreakIndexer = new HashSet<Integer>();
		
		int i = 0;
		double totalIncreaseAngle = step;
		// r is the signed baseline offset; the angle a glyph uses is atan(advance / |r|), so the
		// same text takes less angle on larger rings.
		double r = y;
		
		// First pass: chooses the break indices, moving y outward by half a line for each break.
		// With two breaks and a 14-pixel font, y moves out by 14. The drawing pass then steps back
		// by 14 per line, so the lines sit at y0-14, y0 and y0+14, centred on the original
		// baseline.
		while (i < ch.length)
		{
			double cwid = getWidth(ch[i], fm);

			// At a space, the following word is measured ahead of time; if it would overflow the
			// angle range, or contains a newline, the line breaks at that point and the break
			// character is skipped.
			if (ch[i] == ' ' || Character.isSpaceChar(ch[i]))
			{
				double tempTotalIncreaseAngle = totalIncreaseAngle;
				int updateIndex = -1;
			
				for (int j = i; j < ch.length; j++)
				{
					double cwid1 = getWidth(ch[j], fm);
				
					if ((j != i) && (ch[j] == ' ' || Character.isSpaceChar(ch[j]))) {
						break;
					}
				
					if (j < ch.length-1)
					{
						// Advance from one glyph centre to the next: half of each width plus the
						// font leading.
						double adv1 = cwid1 / 2.0 + fm.getLeading() + getWidth(ch[j+1], fm) / 2.0;
						double increaseAngle = java.lang.Math.atan((adv1/java.lang.Math.abs(r)));
					
						if ((tempTotalIncreaseAngle+increaseAngle >= angleRange) || (ch[j] == '\n'))
						{
							if (start < 180.0 && start > -1.0)
								y -= lineHeight;
							else
								y -= lineHeight;
							
							r = y;
						
							if (ch[j] == '\n') {
								lineBreakIndexer.add(j);
								updateIndex = j+1;
							}
							else {
								lineBreakIndexer.add(i);
								updateIndex = i+1;
							}
												
							totalIncreaseAngle = step;
							break;
						}
											
						tempTotalIncreaseAngle+=increaseAngle;
					
					}
				}

				if (updateIndex > -1) {
					i = updateIndex;
				
					continue;
				}
			} else {
				cwid = fm.charWidth(ch[i]);
			}
			

			if (i < ch.length-1)
			{
				double adv = cwid / 2.0 + fm.getLeading() + getWidth(ch[i+1], fm) / 2.0;
				double increaseAngle = java.lang.Math.atan((adv/java.lang.Math.abs(r)));
		
				// A single character that overflows the range or is a newline forces a break at
				// its own index.
				if ((totalIncreaseAngle+increaseAngle >= angleRange) || (ch[i] == '\n'))
				{
					if (start < 180.0 && start > -1.0)
						y -= lineHeight;
					else
						y -= lineHeight;
					
					r = y;
				
					totalIncreaseAngle = step;
					lineBreakIndexer.add(i);
				}
				else
				{
					totalIncreaseAngle+=increaseAngle;
				}
			}
			
			i++;
		}
		
		/**
		 * Work out the center of the lines
		 */
		
		final List<Double> lines = new ArrayList<Double>();

		// Second pass: sums the angle of each line into lines, using the breaks found above, so
		// each line can be centred separately.
		i = 0;
		totalIncreaseAngle = step;
		
		double newX = x;
		double newY = y;
		
		if (start < 180.0 && start > -1.0) {
			newX = curangle;
			newX += step;
		}
		else {
			newX = curangle;
			newX -= step;
		}
		r = newY;
		
		while (i < ch.length)
		{
			double cwid = getWidth(ch[i], fm);
			
			if ((ch[i] != ' ' && !Character.isSpaceChar(ch[i])))
			{
				cwid = fm.charWidth(ch[i]);
				
			}

			if (i < ch.length-1)
			{
				double adv = cwid / 2.0 + fm.getLeading() + getWidth(ch[i+1], fm) / 2.0;
				double increaseAngle = java.lang.Math.atan((adv/java.lang.Math.abs(r)));
				
				if (lineBreakIndexer.contains(i+1))
				{
					lines.add(new Double(totalIncreaseAngle));
					
					if (start < 180.0 && start > -1.0)
						newY += lineHeight*2.0;
					else
						newY += lineHeight*2.0;
					
					r = newY;
					totalIncreaseAngle = step;
				}
				else
				{
					totalIncreaseAngle+=increaseAngle;
				}
			}
			
			i++;
		}
				
		// The last line has no break after it, so its width is added here.
		lines.add(new Double(totalIncreaseAngle));
		
		
		i = 0;
		totalIncreaseAngle = step;
		int line = 0;
		
		// Each line starts half its angular width before the centre angle x, plus the step margin.
		if (start < 180.0 && start > -1.0) {
			newX = x - lines.get(line).doubleValue()/2.0;
			newX += step;
		}
		else {
			newX = x + lines.get(line).doubleValue()/2.0;
			newX -= step;
		}
		
		r = y;
		
		// Third pass: each visible character is drawn at baseline r under a rotation about the
		// centre, offset by half its width so it sits centred on its radius; spaces only advance
		// the angle, and \r and \n are not drawn.
		while (i < ch.length)
		{
			double cwid = getWidth(ch[i], fm);
			
			if ((ch[i] != ' ' && !Character.isSpaceChar(ch[i])))
			{
				cwid = fm.charWidth(ch[i]);
				AffineTransform cxform = new AffineTransform(xform1);
				cxform.rotate(newX, 0, 0);
				String chstr = new String(ch, i, 1);
				g.setTransform(cxform);

				if ((ch[i] != '\r') && (ch[i] != '\n'))
				{	
					if (start < 180.0 && start > -1.0)
						g.drawString(chstr, (float)(-cwid/2.0), (float)r);
					else
						g.drawString(chstr, (float)(-cwid/2.0), (float)r);
				}
			}

			if (i < ch.length-1)
			{
				double adv = cwid / 2.0 + fm.getLeading() + getWidth(ch[i+1], fm) / 2.0;
				double increaseAngle = java.lang.Math.atan((adv/java.lang.Math.abs(r)));
				
				// At a break, the next line moves one full font height inward and its starting
				// angle is re-centred from lines.
				if (lineBreakIndexer.contains(i+1))
				{
					line++;
					
					if (lines.size() > line)
					{
						if (start < 180.0 && start > -1.0) {
							y += lineHeight * 2.0;
							newX = x - lines.get(line).doubleValue()/2.0;
						}
						else {
							y += lineHeight * 2.0;
							newX = x + lines.get(line).doubleValue()/2.0;
						}
						r = y;
						
						if (start < 180.0 && start > -1.0)
							newX+=step;
						else
							newX-=step;
						
						totalIncreaseAngle = step;
					}
					else
					{
						totalIncreaseAngle = step;
					}
				}
				else
				{
					if (start < 180.0 && start > -1.0)
						newX+=increaseAngle;
					else
						newX-=increaseAngle;
						
					totalIncreaseAngle+=increaseAngle;
				}
			}
			
			i++;
		}
		g.setTransform(old);
	}
	
	/**
	 * Draws narrow sectors as short straight lines along the radius, placed side by side across
	 * the sector. In the upper half the text starts 95 pixels inside the radius and reads outward;
	 * in the lower half it starts 5 pixels inside the outer edge.
	 */
	private static void drawCircleText2(Graphics2D g, String text, Point2D.Double center, double radius, double start, double extent)
	{
		AffineTransform old = g.getTransform();
		double angle = 0;
		
		if (start < 180.0 && start > -1.0) {
			// rotate by -(start + extent) turns the x axis to point along that sector angle; 180 -
			// start points it the opposite way, which is why the lower-half r is negative.
			angle = -(start + extent);
		}
		else {
			angle = 180.0 - start;
		}
		
		double curangle = Math.toRadians(angle);
		double padding = 0.125d;
		
		double step = 0.0d;
		
		double angleRange = Math.toRadians(extent - 2.0*padding);
		char[] ch = text.toCharArray();
		FontMetrics fm = g.getFontMetrics();
		AffineTransform xform1 = (AffineTransform) old.clone();
		xform1.translate(center.getX(), center.getY());
		
		double lineHeight =  (fm.getHeight()/2);
		int i = 0;
		double totalIncreaseLineLength = step;
		double y = 0.0;
		double x = 0.0;
		double r = 0.0;
		
		if (start < 180.0 && start > -1.0) {
			// x is the rotation for the middle of the sector, less 0.125 degrees of padding on
			// each side.
			r = radius - 95.0d;
			x = curangle + angleRange/2.0;
		}
		else {
			r = -radius + 5.0d;
			x = curangle - angleRange/2.0;
		}

		
		final Set<Integer> lineBreakIndexer = new HashSet<Integer>();
		double totalAngle = 0.0;

        //START FITTING
		
		while (i < ch.length)
		{	
			double cwid = getWidth(ch[i], fm);

			if (ch[i] == ' ' || Character.isSpaceChar(ch[i]))
			{
				double temptotalIncreaseLineLength = totalIncreaseLineLength;
				int updateIndex = -1;
			
				for (int j = i; j < ch.length; j++)
				{
					double cwid1 = getWidth(ch[j], fm);
				
					if ((j != i) && (ch[j] == ' ' || Character.isSpaceChar(ch[j]))) {
						break;
					}
										
					if (j < ch.length-1)
					{
						double adv1 = cwid1 / 2.0 + fm.getLeading() + getWidth(ch[j+1], fm) / 2.0;
					
						if ((temptotalIncreaseLineLength+adv1 >= 90.0) || (ch[j] == '\n'))
						{
							if (start < 180.0 && start > -1.0)
								r = radius - 95.0d;
							else
								r = -radius + 5.0d;
							
							double increaseAngle = java.lang.Math.atan(((lineHeight*2.0)/java.lang.Math.abs(r)));
							
							totalAngle += increaseAngle;
							
							if (ch[j] == '\n') {
								lineBreakIndexer.add(j);
								updateIndex = j+1;
							}
							else {
								lineBreakIndexer.add(i);
								updateIndex = i+1;
							}
							
							temptotalIncreaseLineLength = step;
							totalIncreaseLineLength = step;
									
							break;
						}
											
						temptotalIncreaseLineLength+=adv1;
					}
				}

				if (updateIndex > -1) {
					i = updateIndex;
				
					continue;
				}
			} else {
				cwid = fm.charWidth(ch[i]);
			}
			

			if (i < ch.length-1)
			{
				double adv = cwid / 2.0 + fm.getLeading() + getWidth(ch[i+1], fm) / 2.0;
					
				if ((totalIncreaseLineLength+adv >= 90.0) || (ch[i] == '\n'))
				{	
					if (start < 180.0 && start > -1.0)
						r = radius - 95.0d;
					else
						r = -radius + 5.0d;
					
					double increaseAngle = java.lang.Math.atan(((lineHeight*2.0)/java.lang.Math.abs(r)));
					
					totalAngle += increaseAngle;
					
					totalIncreaseLineLength = step;
					lineBreakIndexer.add(i);
				}
				else
				{
					if (start < 180.0 && start > -1.0)
						r += adv;
					else
						r += adv;
					
					totalIncreaseLineLength+=adv;
				}
			}
			
			i++;
		}
		
		//START PRINTING
		
		i = 0;
		double newX = x;
		// Half a line's angle, measured at the r left by the fitting pass; it offsets the start so
		// the whole group of lines is centred on x.
		double adust = java.lang.Math.atan((lineHeight/java.lang.Math.abs(r)));
		r = 0.0;
		
		if (start < 180.0 && start > -1.0) {
			r = radius - 95.0d;
			newX = x - totalAngle/2.0 + adust;
		}
		else {
			r = -radius + 5.0d;
			newX = x + totalAngle/2.0 - adust;
		}
				
		totalIncreaseLineLength = step;
		
		int current = 0;
		
		// Each segment runs from the previous break index up to the current one, so the break
		// character begins the next segment; newlines and carriage returns become spaces. The
		// final character closes the last segment, and empty text draws nothing.
		while (i < ch.length)
		{
			if (lineBreakIndexer.contains(i) || (i == ch.length-1))
			{
				String line = null;
				
				if (i == ch.length-1)
					line = text.substring(current, i+1).replace('\r', ' ').replace('\n', ' ');
				else
					line = text.substring(current, i).replace('\r', ' ').replace('\n', ' ');
					
				AffineTransform cxform = new AffineTransform(xform1);
				cxform.rotate(newX, 0, 0);
				
				g.setTransform(cxform);
				if (start < 180.0 && start > -1.0)
					g.drawString(line, (float)r, (float)0.0);
				else
					g.drawString(line, (float)r, (float)0.0);
				
				if (i != ch.length-1) {
					double cwid = getWidth(ch[i], fm);
					double adv = cwid / 2.0 + fm.getLeading() + getWidth(ch[i+1], fm) / 2.0;

					if (start < 180.0 && start > -1.0)
						r = radius - 95.0d;
					else
						r = -radius + 5.0d;
					
					// Consecutive lines are separated by the angle one font height takes at the
					// starting radius, which matches the spacing counted in totalAngle.
					double increaseAngle = java.lang.Math.atan(((lineHeight*2.0)/java.lang.Math.abs(r)));
					
					if (start < 180.0 && start > -1.0)
						newX += increaseAngle;
					else
						newX -= increaseAngle;
					
					current = i;

				}
			}
			
			i++;
		}
		g.setTransform(old);
	}

	
	/**
	 * Spaces are measured as the width of 'n', so gaps in curved and radial text take the same
	 * room as an average letter.
	 */
	private static int getWidth(char c, FontMetrics fm)
	{
		if ((c == ' ' || Character.isSpaceChar(c)))
		{
			return fm.charWidth('n');
		}
		
		return fm.charWidth(c);
	}

	public Dimension getSize() {
		return size;
	}

	/**
	 * Sets the chart area whose midpoint is the ring centre; calculateBounds and paintWidget
	 * divide it by two without a null check.
	 */
	public void setSize(Dimension size) {
		this.size = size;
	}

	public Point getDistance() {
		return distance;
	}

	public void setDistance(Point distance) {
		this.distance = distance;
	}

	public RingArc getArc() {
		return this.arc;
	}
	
	public void setArc(RingArc arc) {
		this.arc = arc;
	}

	public Individual getIndividual() {
		return individual;
	}

	/**
	 * Only stored and returned by this class.
	 */
	public void setIndividual(Individual individual) {
		this.individual = individual;
	}


}
