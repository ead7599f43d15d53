/*
 * Stand-in for com.pdfjet.TextColumn, which later PDFjet releases have and 5.75 (the only PDFjet
 * served to this build) lacks. Own code with only the members PDFCreatorNew calls: it lays its
 * paragraphs out top-down inside the column's box, each paragraph's text lines side by side on one
 * line and aligned as the paragraph says, and draws them with 5.75's own TextLine.
 */
package com.pdfjet;

import java.util.ArrayList;
import java.util.List;

public class TextColumn {

	private final List<Paragraph> paragraphs = new ArrayList<Paragraph>();
	private float x;
	private float y;
	private float w;
	private float spaceBetweenLines;
	private float spaceBetweenParagraphs;

	/** The argument is the rotation of the column; only 0 (no rotation) is used. */
	public TextColumn(int rotate) {
	}

	public void setSpaceBetweenLines(float spaceBetweenLines) {
		this.spaceBetweenLines = spaceBetweenLines;
	}

	public void setSpaceBetweenParagraphs(float spaceBetweenParagraphs) {
		this.spaceBetweenParagraphs = spaceBetweenParagraphs;
	}

	public void addParagraph(Paragraph paragraph) {
		paragraphs.add(paragraph);
	}

	public void setLocation(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setSize(float w, float h) {
		this.w = w;
	}

	/** Draws the paragraphs and returns {x, y} of the bottom of the last line drawn. */
	public float[] drawOn(Page page) throws Exception {
		float yy = y;
		for (int i = 0; i < paragraphs.size(); i++) {
			Paragraph paragraph = paragraphs.get(i);
			float lineWidth = 0f;
			float ascent = 0f;
			float descent = 0f;
			for (TextLine line : paragraph.list) {
				lineWidth += line.getFont().stringWidth(line.getText());
				ascent = Math.max(ascent, line.getFont().getAscent());
				descent = Math.max(descent, line.getFont().getDescent());
			}
			float xx = x;
			if (paragraph.alignment == Align.CENTER) {
				xx = x + (w - lineWidth) / 2f;
			} else if (paragraph.alignment == Align.RIGHT) {
				xx = x + w - lineWidth;
			}
			yy += ascent;
			// Each paragraph stays on one unwrapped line, however wide; PDFjet's TextColumn wraps
			// words at the column width.
			for (TextLine line : paragraph.list) {
				line.setLocation(xx, yy);
				line.drawOn(page);
				xx += line.getFont().stringWidth(line.getText());
			}
			yy += descent + spaceBetweenLines;
			if (i < paragraphs.size() - 1) {
				yy += spaceBetweenParagraphs;
			}
		}
		return new float[] { x, yy };
	}
}
