package com.rallavex.pawfit.mvp.holder
