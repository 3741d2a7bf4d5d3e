/*
 * Adds emoji handling to an EditText by delegating to an inner implementation. Construction
 * attaches an EmojiTextWatcher and replaces the view's editable factory, so the view must not be
 * null. Key listeners and input connections are wrapped only when requested, and setEnabled
 * switches only the watcher.
 */
package emoji.widget;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import pool.Preconditions;

public final class EmojiEditTextHelper {
   private int maxEmojiCount = Integer.MAX_VALUE;
   private int emojiReplaceStrategy = 0;
   private final EditTextHelperBase helper;

   public EmojiEditTextHelper(EditText editText, boolean strictMode) {
      Preconditions.checkNotNull(editText, "editText cannot be null");
      this.helper = new EmojiEditTextHelperImpl(editText, strictMode);
   }

   public KeyListener wrapKeyListener(KeyListener keyListener) {
      return this.helper.wrapKeyListener(keyListener);
   }

   /**
    * A null connection is returned as null without reaching the implementation.
    */
   public InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
      EditTextHelperBase base = this.helper;
      if (inputConnection == null) {
         inputConnection = null;
      } else {
         inputConnection = base.wrapInputConnection(inputConnection, editorInfo);
      }

      return inputConnection;
   }

   public void setEnabled(boolean enabled) {
      this.helper.setEnabled(enabled);
   }

   abstract static class EditTextHelperBase {
      abstract KeyListener wrapKeyListener(KeyListener keyListener);

      abstract InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo);

      abstract void setEnabled(boolean enabled);
   }

   private static class EmojiEditTextHelperImpl extends EditTextHelperBase {
      private final EditText editText;
      private final EmojiTextWatcher watcher;

      EmojiEditTextHelperImpl(EditText editText, boolean strictMode) {
         this.editText = editText;
         EmojiTextWatcher textWatcher = new EmojiTextWatcher(editText, strictMode);
         this.watcher = textWatcher;
         // Registering the watcher here means text changes reach it from construction on.
         editText.addTextChangedListener(textWatcher);
         editText.setEditableFactory(EmojiEditableFactory.getInstance());
      }

      @Override
      KeyListener wrapKeyListener(KeyListener keyListener) {
         // Listeners that are already wrapped are returned as they are, so wrapping twice does not
         // nest. NumberKeyListener instances are also left unwrapped, and null stays null.
         if (keyListener instanceof EmojiKeyListener) {
            return keyListener;
         } else if (keyListener == null) {
            return null;
         } else {
            return keyListener instanceof NumberKeyListener ? keyListener : new EmojiKeyListener(keyListener);
         }
      }

      @Override
      InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
         // Works the same way for connections: an existing EmojiInputConnection is returned, and
         // anything else is wrapped with the EditText and editor info.
         return inputConnection instanceof EmojiInputConnection ? inputConnection : new EmojiInputConnection(this.editText, inputConnection, editorInfo);
      }

      @Override
      void setEnabled(boolean enabled) {
         this.watcher.setEnabled(enabled);
      }
   }
}
