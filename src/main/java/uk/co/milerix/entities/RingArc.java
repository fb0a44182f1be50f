package uk.co.milerix.entities;

import java.awt.Color;

/**
 * One arc of a fan chart: generation ring, radius and width of the ring,
 * start and end angles in degrees, label and fill colour (null = default).
 */
public class RingArc {

    private int generation;
    private String label;
    private double radius;
    private double ringwidth;
    private double start;
    private double end;
    private Color color;

    public int getGeneration() {
        return generation;
    }

    public void setGeneration(int generation) {
        this.generation = generation;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getRingwidth() {
        return ringwidth;
    }

    public void setRingwidth(double ringwidth) {
        this.ringwidth = ringwidth;
    }

    public double getStart() {
        return start;
    }

    public void setStart(double start) {
        this.start = start;
    }

    public double getEnd() {
        return end;
    }

    public void setEnd(double end) {
        this.end = end;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
