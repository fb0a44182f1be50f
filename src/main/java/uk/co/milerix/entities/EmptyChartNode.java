package uk.co.milerix.entities;

/**
 * Empty object used as a placeholder chart node.
 *
 */
public class EmptyChartNode {
}
