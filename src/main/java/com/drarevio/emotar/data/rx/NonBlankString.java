package com.drarevio.emotar.data.rx;

import com.drarevio.emotar.util.Strings;

import javax.inject.Inject;

import rx.functions.Func1;

/**
 * Filter that passes only names with some text in them.
 */
public class NonBlankString implements Func1<String, Boolean> {
    @Inject
    public NonBlankString() {
    }

    @Override
    public Boolean call(String s) {
        return !Strings.isBlank(s);
    }
}
