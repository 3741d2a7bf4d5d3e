/*
 * Adds or removes emoji processing on a TextView by managing its input filters and transformation
 * method. With strictMode true, an EnabledTextViewHelper acts directly. With strictMode false, a
 * DisabledTextViewHelper checks EmojiCompat.isConfigured on each call and passes inputs through
 * unchanged until EmojiCompat is configured. EnabledTextViewHelper keeps one EmojiInputFilter and
 * an enabled flag. filterInputs and wrapTransformationMethod add the emoji pieces when the flag is
 * set and strip them when it is clear, and setEmojiEnabled reapplies both to the view.
 */
package emoji.widget;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import pool.Preconditions;

public final class EmojiTextViewHelper {
   private final TextViewHelperBase helper;

   public EmojiTextViewHelper(TextView textView, boolean strictMode) {
      Preconditions.checkNotNull(textView, "textView cannot be null");
      TextViewHelperBase base;
      if (!strictMode) {
         base = new DisabledTextViewHelper(textView);
      } else {
         base = new EnabledTextViewHelper(textView);
      }

      this.helper = base;
   }

   public InputFilter[] filterInputs(InputFilter[] filters) {
      return this.helper.filterInputs(filters);
   }

   public boolean isEnabled() {
      return this.helper.isEnabled();
   }

   public void refreshTransformation(boolean refresh) {
      this.helper.refreshTransformation(refresh);
   }

   public void setEmojiEnabled(boolean enabled) {
      this.helper.setEmojiEnabled(enabled);
   }

   public TransformationMethod wrapTransformationMethod(TransformationMethod method) {
      return this.helper.wrapTransformationMethod(method);
   }

   abstract static class TextViewHelperBase {
      abstract InputFilter[] filterInputs(InputFilter[] filters);

      public abstract boolean isEnabled();

      abstract void refreshTransformation(boolean refresh);

      abstract void setEmojiEnabled(boolean enabled);

      abstract TransformationMethod wrapTransformationMethod(TransformationMethod method);
   }

   /**
    * Delegates to the wrapped helper once EmojiCompat is configured; before that, inputs pass
    * through untouched.
    */
   private static class DisabledTextViewHelper extends TextViewHelperBase {
      private final EnabledTextViewHelper enabledHelper;

      DisabledTextViewHelper(TextView textView) {
         this.enabledHelper = new EnabledTextViewHelper(textView);
      }

      private boolean isEmojiUnavailable() {
         return !EmojiCompat.isConfigured();
      }

      @Override
      InputFilter[] filterInputs(InputFilter[] filters) {
         InputFilter[] result;
         if (this.isEmojiUnavailable()) {
            result = filters;
         } else {
            result = this.enabledHelper.filterInputs(filters);
         }

         return result;
      }

      /**
       * Reports the flag even while EmojiCompat is not configured.
       */
      @Override
      public boolean isEnabled() {
         return this.enabledHelper.isEnabled();
      }

      @Override
      void refreshTransformation(boolean refresh) {
         if (!this.isEmojiUnavailable()) {
            this.enabledHelper.refreshTransformation(refresh);
         }
      }

      /**
       * Before EmojiCompat is configured, only the flag is recorded and the view is not touched,
       * so later filterInputs and wrapTransformationMethod calls see the chosen state.
       */
      @Override
      void setEmojiEnabled(boolean enabled) {
         if (this.isEmojiUnavailable()) {
            this.enabledHelper.setEnabledInternal(enabled);
         } else {
            this.enabledHelper.setEmojiEnabled(enabled);
         }
      }

      @Override
      TransformationMethod wrapTransformationMethod(TransformationMethod method) {
         TransformationMethod result;
         if (this.isEmojiUnavailable()) {
            result = method;
         } else {
            result = this.enabledHelper.wrapTransformationMethod(method);
         }

         return result;
      }
   }

   private static class EnabledTextViewHelper extends TextViewHelperBase {
      private boolean enabled;
      private final EmojiInputFilter emojiFilter;
      private final TextView textView;

      EnabledTextViewHelper(TextView textView) {
         this.textView = textView;
         // Starts enabled, so filterInputs adds the emoji filter until setEmojiEnabled(false) is
         // called.
         this.enabled = true;
         this.emojiFilter = new EmojiInputFilter(textView);
      }

      /**
       * Checks by identity for this helper's own filter and returns the same array if it is
       * already there. Otherwise it returns a copy one element longer with the filter last; for
       * example, [a, b] becomes [a, b, emoji]. The caller's array is not written to.
       */
      private InputFilter[] addEmojiFilter(InputFilter[] filters) {
         int length = filters.length;

         for(int i = 0; i < length; ++i) {
            if (filters[i] == this.emojiFilter) {
               return filters;
            }
         }

         InputFilter[] newFilters = new InputFilter[filters.length + 1];
         System.arraycopy(filters, 0, newFilters, 0, length);
         newFilters[length] = this.emojiFilter;
         return newFilters;
      }

      /**
       * Maps array index to filter for every EmojiInputFilter, including ones belonging to other
       * helpers.
       */
      private SparseArray findEmojiFilters(InputFilter[] filters) {
         SparseArray found = new SparseArray(1);

         for(int i = 0; i < filters.length; ++i) {
            InputFilter filter = filters[i];
            if (filter instanceof EmojiInputFilter) {
               found.put(i, filter);
            }
         }

         return found;
      }

      /**
       * Builds a shorter array that keeps the order of the remaining filters. For example, [a, E,
       * b] has E at index 1, so the new array has length 2 and holds [a, b]. With no emoji
       * filters, the same array is returned.
       */
      private InputFilter[] removeEmojiFilters(InputFilter[] filters) {
         SparseArray emojiFilters = this.findEmojiFilters(filters);
         if (emojiFilters.size() == 0) {
            return filters;
         } else {
            int length = filters.length;
            InputFilter[] newFilters = new InputFilter[filters.length - emojiFilters.size()];
            int next = 0;

            for(int i = 0; i < length; ++i) {
               if (emojiFilters.indexOfKey(i) < 0) {
                  newFilters[next] = filters[i];
                  ++next;
               }
            }

            return newFilters;
         }
      }

      /**
       * Returns the method held inside an EmojiTransformationMethod, or the argument unchanged
       * otherwise.
       */
      private TransformationMethod unwrapTransformationMethod(TransformationMethod method) {
         TransformationMethod result = method;
         if (method instanceof EmojiTransformationMethod) {
            result = ((EmojiTransformationMethod)method).getOriginalMethod();
         }

         return result;
      }

      /**
       * Reads the view's current filters and writes back the result of filterInputs, so other
       * filters survive the add or remove.
       */
      private void applyFilters() {
         InputFilter[] filters = this.textView.getFilters();
         this.textView.setFilters(this.filterInputs(filters));
      }

      /**
       * Password transformations are not wrapped, and an existing emoji wrapper is reused, so
       * repeated calls do not nest wrappers.
       */
      private TransformationMethod createEmojiTransformation(TransformationMethod method) {
         TransformationMethod result;
         if (method instanceof EmojiTransformationMethod) {
            result = method;
         } else if (method instanceof PasswordTransformationMethod) {
            result = method;
         } else {
            result = new EmojiTransformationMethod(method);
         }

         return result;
      }

      @Override
      InputFilter[] filterInputs(InputFilter[] filters) {
         return this.enabled ? this.addEmojiFilter(filters) : this.removeEmojiFilters(filters);
      }

      @Override
      public boolean isEnabled() {
         return this.enabled;
      }

      @Override
      void refreshTransformation(boolean refresh) {
         // With refresh false nothing happens; with true, the view's current method is re-wrapped
         // or unwrapped to match the present flag.
         if (refresh) {
            this.applyTransformationMethod();
         }
      }

      /**
       * The flag must be set before both reapply steps, since each reads it through
       * wrapTransformationMethod or filterInputs.
       */
      @Override
      void setEmojiEnabled(boolean enabled) {
         this.enabled = enabled;
         this.applyTransformationMethod();
         this.applyFilters();
      }

      @Override
      TransformationMethod wrapTransformationMethod(TransformationMethod method) {
         TransformationMethod result;
         if (this.enabled) {
            result = this.createEmojiTransformation(method);
         } else {
            result = this.unwrapTransformationMethod(method);
         }

         return result;
      }

      /**
       * Changes only the flag and leaves the view's filters and transformation as they are.
       */
      void setEnabledInternal(boolean enabled) {
         this.enabled = enabled;
      }

      void applyTransformationMethod() {
         this.textView.setTransformationMethod(this.wrapTransformationMethod(this.textView.getTransformationMethod()));
      }
   }
}
