/*
 * Runs EmojiCompat emoji processing on an EditText as its text changes. When EmojiCompat has
 * loaded, onTextChanged processes just the inserted range. Otherwise it registers a lazily created
 * callback that processes the whole text once loading succeeds. setEnabled switches this on and
 * off, and reprocesses the full text when it is turned back on.
 */
package emoji.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiTextWatcher implements TextWatcher {
   private final EditText editText;
   private boolean enabled;
   private EmojiCompat.InitCallback initCallback;
   /**
    * Passed to process; Integer.MAX_VALUE puts no practical cap on the number of emojis per
    * change.
    */
   private int maxEmojiCount = Integer.MAX_VALUE;
   private int replaceStrategy = 0;
   private final boolean strictMode;

   EmojiTextWatcher(EditText editText, boolean strictMode) {
      this.editText = editText;
      this.strictMode = strictMode;
      this.enabled = true;
   }

   private EmojiCompat.InitCallback getInitCallback() {
      if (this.initCallback == null) {
         this.initCallback = new TextViewInitCallback(this.editText);
      }

      return this.initCallback;
   }

   /**
    * Acts only for load state 1 (LOAD_STATE_SUCCEEDED) on a non-null view that is attached to a
    * window. The selection is read before process and restored afterwards, so the cursor and
    * selection are put back where they were.
    */
   static void processEditText(EditText editText, int loadState) {
      if (loadState == 1 && editText != null && editText.isAttachedToWindow()) {
         Editable editable = editText.getEditableText();
         int selectionStart = Selection.getSelectionStart(editable);
         int selectionEnd = Selection.getSelectionEnd(editable);
         EmojiCompat.get().process(editable);
         EmojiInputFilter.updateSelection(editable, selectionStart, selectionEnd);
      }
   }

   private boolean shouldSkipProcessing() {
      boolean skip;
      // Skips when disabled, or when not in strict mode and EmojiCompat is not configured; in
      // strict mode the configured check is not made.
      if (!this.enabled || !this.strictMode && !EmojiCompat.isConfigured()) {
         skip = true;
      } else {
         skip = false;
      }

      return skip;
   }

   @Override
   public void afterTextChanged(Editable editable) {
   }

   @Override
   public void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   public void setEnabled(boolean enabled) {
      // Any registered init callback is unregistered on each change, so a load that finishes later
      // does not reprocess the text for the old state.
      if (this.enabled != enabled) {
         if (this.initCallback != null) {
            EmojiCompat.get().unregisterInitCallback(this.initCallback);
         }

         this.enabled = enabled;
         if (enabled) {
            processEditText(this.editText, EmojiCompat.get().getLoadState());
         }

      }
   }

   @Override
   public void onTextChanged(CharSequence text, int start, int before, int count) {
      if (!this.editText.isInEditMode()) {
         if (!this.shouldSkipProcessing()) {
            // Only changes with before <= count are processed, such as insertions or replacements
            // of equal or greater length; pure deletions are ignored.
            if (before <= count && text instanceof Spannable) {
               int loadState = EmojiCompat.get().getLoadState();
               // States 0 (loading) and 3 (default) fall through to register the init callback.
               // State 1 processes the changed range from start to start+count; for example, start
               // 4 and count 2 gives 4 to 6. Any other state, such as failed, returns without
               // work.
               if (loadState != 0) {
                  if (loadState != 1) {
                     if (loadState != 3) {
                        return;
                     }
                  } else {
                     EmojiCompat.get().process((Spannable)text, start, start + count, this.maxEmojiCount, this.replaceStrategy);
                     return;
                  }
               }

               EmojiCompat.get().registerInitCallback(this.getInitCallback());
            }

         }
      }
   }

   private static class TextViewInitCallback extends EmojiCompat.InitCallback {
      /**
       * Held weakly so that EmojiCompat holding the callback does not keep the EditText alive; a
       * cleared reference yields null, which processEditText ignores.
       */
      private final Reference editTextRef;

      TextViewInitCallback(EditText editText) {
         this.editTextRef = new WeakReference(editText);
      }

      @Override
      public void onInitialized() {
         super.onInitialized();
         EmojiTextWatcher.processEditText((EditText)this.editTextRef.get(), 1);
      }
   }
}
