package com.solvalio.pdf.d.b;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;

/**
 * The widget of a form field.
 */
public class FormWidget extends PDAnnotationWidget {
}
