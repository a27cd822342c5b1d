/*
 * Four Animation subclasses, each sliding one margin of a view (right, left, top or bottom) from
 * its value when the animation is built to a target value. Each captures the view's
 * MarginLayoutParams in its constructor. On every frame it writes the interpolated margin into
 * that same object and sets it back on the view so layout runs again.
 */
package com.fennebex.templarium.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MarginAnimations {

    /**
     * The view's layout params must be MarginLayoutParams, or the cast in the constructor throws
     * ClassCastException.
     */
    public static class AnimacionMargenRight extends Animation {
        ViewGroup.MarginLayoutParams parametros;
        private int margenOrigen, margenDestino;
        private View view;

        public AnimacionMargenRight(View view, int margenDestino){
            this.view = view;
            this.margenDestino = margenDestino;
            parametros = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // The start margin is read only once, here. Build the animation just before starting
            // it, because the first frame overwrites any margin change made in between.
            margenOrigen = parametros.rightMargin;
        }

        /**
         * Constructor for creation from XML attributes. It sets neither the view nor the margins
         * that applyTransformation uses.
         */
        public AnimacionMargenRight(Context context, AttributeSet attrs) {super(context, attrs);}

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear blend from start to target, truncated to int: going from 0 to 100,
            // interpolatedTime 0.5 gives 50 and 0.333 gives 33.
            parametros.rightMargin = (int) (margenOrigen + (margenDestino - margenOrigen) * interpolatedTime);
            // Setting the params again, even the same object, makes the view request a new layout.
            view.setLayoutParams(parametros);
        }
    }

    /**
     * Same as the right-margin animation, but acting on leftMargin.
     */
    public static class AnimacionMargenLeft extends Animation {
        ViewGroup.MarginLayoutParams parametros;
        private int margenOrigen, margenDestino;
        private View view;

        public AnimacionMargenLeft(View view, int margenDestino){
            this.view = view;
            this.margenDestino = margenDestino;
            parametros = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            margenOrigen = parametros.leftMargin;
        }

        public AnimacionMargenLeft(Context context, AttributeSet attrs) {super(context, attrs);}

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            parametros.leftMargin = (int) (margenOrigen + (margenDestino - margenOrigen) * interpolatedTime);
            view.setLayoutParams(parametros);
        }
    }

    /**
     * Same scheme, acting on topMargin.
     */
    public static class AnimacionMargenTop extends Animation {
        ViewGroup.MarginLayoutParams parametros;
        private int margenOrigen, margenDestino;
        private View view;

        public AnimacionMargenTop(View view, int margenDestino){
            this.view = view;
            this.margenDestino = margenDestino;
            parametros = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            margenOrigen = parametros.topMargin;
        }

        public AnimacionMargenTop(Context context, AttributeSet attrs) {super(context, attrs);}

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            parametros.topMargin = (int) (margenOrigen + (margenDestino - margenOrigen) * interpolatedTime);
            view.setLayoutParams(parametros);
        }
    }

    /**
     * Same scheme, acting on bottomMargin.
     */
    public static class AnimacionMargenBottom extends Animation {
        ViewGroup.MarginLayoutParams parametros;
        private int margenOrigen, margenDestino;
        private View view;

        public AnimacionMargenBottom(View view, int margenDestino){
            this.view = view;
            this.margenDestino = margenDestino;
            parametros = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            margenOrigen = parametros.bottomMargin;
        }

        public AnimacionMargenBottom(Context context, AttributeSet attrs) {super(context, attrs);}

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            parametros.bottomMargin = (int) (margenOrigen + (margenDestino - margenOrigen) * interpolatedTime);
            view.setLayoutParams(parametros);
        }
    }

}
