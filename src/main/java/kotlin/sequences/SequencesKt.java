package kotlin.sequences;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static entry points that forward to the Kotlin sequence implementations, letting Java code reach
 * them through one class.
 */
public final class SequencesKt extends SequencesKt___SequencesKt {
  @NotNull
  public static final <T> Iterable<T> asIterable(@NotNull Sequence<? extends T> $this$asIterable) {
    return SequencesKt___SequencesKt.asIterable($this$asIterable);
  }
  
  @NotNull
  public static final <T> Sequence<T> asSequence(@NotNull Iterator<? extends T> $this$asSequence) {
    return SequencesKt__SequencesKt.asSequence($this$asSequence);
  }
  
  public static final <T> int count(@NotNull Sequence<? extends T> $this$count) {
    return SequencesKt___SequencesKt.count($this$count);
  }
  
  /**
   * filter and map are lazy: the lambda runs only as the result is iterated.
   */
  @NotNull
  public static final <T> Sequence<T> filter(@NotNull Sequence<? extends T> $this$filter, @NotNull Function1<? super T, Boolean> predicate) {
    return SequencesKt___SequencesKt.filter($this$filter, predicate);
  }
  
  /**
   * A null seed gives an empty sequence; otherwise it ends when nextFunction returns null.
   */
  @NotNull
  public static final <T> Sequence<T> generateSequence(@Nullable T seed, @NotNull Function1<? super T, ? extends T> nextFunction) {
    return SequencesKt__SequencesKt.generateSequence(seed, nextFunction);
  }
  
  /**
   * Throws NoSuchElementException on an empty sequence. Like count and toList, it walks to the
   * end, so it never returns on an endless sequence.
   */
  public static final <T> T last(@NotNull Sequence<? extends T> $this$last) {
    return SequencesKt___SequencesKt.last($this$last);
  }
  
  @NotNull
  public static final <T, R> Sequence<R> map(@NotNull Sequence<? extends T> $this$map, @NotNull Function1<? super T, ? extends R> transform) {
    return SequencesKt___SequencesKt.map($this$map, transform);
  }
  
  public static final <T> List<T> toList(@NotNull Sequence<? extends T> $this$toList) {
    return SequencesKt___SequencesKt.toList($this$toList);
  }
}
